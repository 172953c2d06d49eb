/*
 * Shows a dialog with one row per animation effect and, after the fourth row, a native ad row.
 * Tapping a row writes the chosen effect to preferences, broadcasts an intent with the action
 * FrameWidgetProvider.UpdateService.packageName and dismisses the dialog. The six effects are
 * fixed in the constructor, each pairing the label a row shows with the value stored under
 * "effect".
 */
package com.mibemex.customComponents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.FrameWidgetProvider;
import com.mibemex.MainActivity;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.PrefsStore;

import java.util.ArrayList;

public class EffectDialog extends OptionsDialog {
   /**
    * List order is display order, and the index checked when placing the ad row refers to this
    * order.
    */
   private ArrayList<EffectOption> effects = new ArrayList<>();
   RelativeLayout adLayout;

   public EffectDialog(Context context, NativeAd nativeAd) {
      super(context);
      this.nativeAd = nativeAd;
      // The click handler matches this value by string, so "none" must stay spelled exactly this
      // way.
      this.effects.add(new EffectOption("None", "none"));
      this.effects.add(new EffectOption("Left In Right Out", "left_to_right"));
      this.effects.add(new EffectOption("Right In Left Out", "right_to_left"));
      this.effects.add(new EffectOption("Rotate", "rotate"));
      this.effects.add(new EffectOption("Fade", "fade"));
      this.effects.add(new EffectOption("Scale", "scale"));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Rows are built into the inherited container each time onCreate runs.
      for(int i = 0; i < this.effects.size(); ++i) {
         RelativeLayout itemLayout = (RelativeLayout)this.inflater.inflate(R.layout.dialog_option_item, null);
         itemLayout.findViewById(R.id.button).setBackgroundResource(this.context.getResources().getIdentifier("my_background_selector", "drawable", this.context.getPackageName()));
         ((ImageView)itemLayout.findViewById(R.id.iconI)).setBackgroundResource(this.context.getResources().getIdentifier("icon_anima", "drawable", this.context.getPackageName()));
         AutoResizeTextView labelView = (AutoResizeTextView)itemLayout.findViewById(R.id.actionNameT);
         labelView.setTypeface(FontHelper.getInstance(this.context).getTypeface());
         labelView.setText(this.effects.get(i).getLabel());
         // Copied to a final local so each listener keeps its own row's index.
         final int position = i;
         itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // Picking "none" turns animation off and stores only its label, leaving the earlier
               // "effect" value in place. Any other pick stores label and value and turns
               // animation on. E.g. tapping Fade stores effect_label "Fade", effect "fade" and
               // animationOnOff true.
               if(EffectDialog.this.effects.get(position).getValue().equals("none")) {
                  PrefsStore.getInstance(EffectDialog.this.context).putBoolean("animationOnOff", false);
                  PrefsStore.getInstance(EffectDialog.this.context).putString("effect_label", EffectDialog.this.effects.get(position).getLabel());
               } else {
                  PrefsStore.getInstance(EffectDialog.this.context).putString("effect_label", EffectDialog.this.effects.get(position).getLabel());
                  PrefsStore.getInstance(EffectDialog.this.context).putString("effect", EffectDialog.this.effects.get(position).getValue());
                  PrefsStore.getInstance(EffectDialog.this.context).putBoolean("animationOnOff", true);
               }

               // The intent carries no extras, so the chosen effect reaches receivers only through
               // the preferences written just above.
               Intent updateIntent = new Intent(FrameWidgetProvider.UpdateService.packageName);
               EffectDialog.this.context.sendBroadcast(updateIntent);
               EffectDialog.this.dismiss();
            }
         });
         ((ImageView)itemLayout.findViewById(R.id.iconI)).setImageResource(this.context.getResources().getIdentifier("icon_anima", "drawable", this.context.getPackageName()));
         this.container.addView(itemLayout);
         // native ad is placed after the fourth effect
         if(i == 3) {
            // The ad row is added and shown, then hidden again below when no ad was supplied, so
            // it stays in the container but takes no space.
            this.adLayout = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.native_ad2, null);
            this.adLayout.setVisibility(View.GONE);
            this.container.addView(this.adLayout);
            this.adLayout.setVisibility(View.VISIBLE);
            if(this.nativeAd != null) {
               ImageView adIcon = (ImageView)this.adLayout.findViewById(R.id.iconI);

               // A failure while loading the icon is ignored, so the rest of the ad row is still
               // filled in.
               try {
                  String iconUrl = this.nativeAd.getIconUrl();
                  ImageLoader.getInstance().displayImage(iconUrl, adIcon);
               } catch (Exception e) {
               }

               ((AutoResizeTextView)this.adLayout.findViewById(R.id.adTitle)).setText(this.nativeAd.getTitle());
               Button adButton = (Button)this.adLayout.findViewById(R.id.buttonAd);
               adButton.setText(this.nativeAd.getCallToAction());
               // Casts the dialog's context to MainActivity, so whenever an ad is passed the
               // dialog must have been created with that activity.
               this.nativeAd.registerView((MainActivity)this.context, adButton);
               View adChoicesView = this.nativeAd.getChoicesView(this.context);
               RelativeLayout adChoicesContainer = (RelativeLayout)this.adLayout.findViewById(R.id.chViewId);
               if(adChoicesView != null) {
                  adChoicesContainer.addView(adChoicesView);
               }
            } else {
               this.adLayout.setVisibility(View.GONE);
            }
         }
      }

   }

   /**
    * Pairs the label shown on a row, saved as effect_label, with the value saved as effect.
    */
   private class EffectOption {
      String label;
      String value;

      public EffectOption(String label, String value) {
         this.label = label;
         this.value = value;
      }

      public String getLabel() {
         return this.label;
      }

      public String getValue() {
         return this.value;
      }
   }
}
