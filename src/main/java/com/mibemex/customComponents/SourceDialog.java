/*
 * Offers two ways to pick slideshow images, single pictures or albums, and marks the one currently
 * saved under the picoralbum preference. onCreate centers the base container, adds two option rows
 * and then a native ad row. Choosing pictures starts a gallery activity for a result and closes
 * this dialog. Choosing albums opens a full-screen album dialog and closes this one once that
 * dialog is dismissed.
 */
package com.mibemex.customComponents;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.GalleryActivity;
import com.mibemex.MainActivity;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.PrefsStore;

public class SourceDialog extends OptionsDialog {
    public SourceDialog(Context context, NativeAd nativeAd) {

        super(context);
        this.nativeAd = nativeAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerContainer();
        for (int i = 0; i < 2; i++) {
            final int position = i;
            RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.dialog_option_item, null);
            item.findViewById(R.id.button).setBackgroundResource(context.getResources().getIdentifier("my_background_selector", "drawable", context.getPackageName()));
            ((ImageView)item.findViewById(R.id.iconI)).setBackgroundResource(context.getResources().getIdentifier("icon_anima", "drawable", context.getPackageName()));
            ((AutoResizeTextView)item.findViewById(R.id.actionNameT)).setTypeface(FontHelper.getInstance(context).getTypeface());

            // Whether the selection mark shows at all depends on a string resource compared with
            // "YES"; any other text hides it on both rows.
            ImageView selectedMark = (ImageView)item.findViewById(R.id.whatIsSelected);
            if(context.getString(R.string.what_is_select_preview).equals("YES")){
                selectedMark.setVisibility(View.VISIBLE);
            }else{
                selectedMark.setVisibility(View.GONE);
            }

            if(position == 0) {
                ((AutoResizeTextView) item.findViewById(R.id.actionNameT)).setText(context.getString(R.string.select_pictures));
            }else{
                ((AutoResizeTextView) item.findViewById(R.id.actionNameT)).setText(context.getString(R.string.select_albums));
            }
            // Mark the currently chosen source: pictures (true) or albums (false)
            if(PrefsStore.getInstance(context).getBoolean("picoralbum", true)){
                // picoralbum defaults to true when unset, so row 0 is marked then. Only the row
                // matching the saved value gets the checkbox image, and the other keeps the
                // layout's default.
                if(i == 0) {
                    selectedMark.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    selectedMark.setImageResource(context.getResources().getIdentifier("checkbox_selected", "drawable", context.getPackageName()));
                }
            }else{
                if(i == 1){
                    selectedMark.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    selectedMark.setImageResource(context.getResources().getIdentifier("checkbox_selected", "drawable", context.getPackageName()));
                }
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The context is cast to Activity for startActivityForResult, so the dialog must
                  // be built from an activity. The result returns to that activity with request
                  // code 101, not to this dialog.
                  if(position == 0){
                      Intent intent = new Intent(context, GalleryActivity.class);
                      // This path always sends 3 as the "type" extra to the gallery.
                      intent.putExtra("type", 3);
                      // setPackage limits the intent to this app's own package.
                      intent.setPackage(context.getPackageName());
                      ((Activity)context).startActivityForResult(intent, 101);
                      dismiss();
                  }else{
                      // The same ad object is handed over twice, once through the constructor and
                      // once through setNativeAd.
                      AlbumDialog dialog = new AlbumDialog(context, nativeAd);
                      dialog.setNativeAd(nativeAd);
                      // Dismissing the album dialog also dismisses this one, so the user does not
                      // land back on the source choice.
                      dialog.setOnDismissListener(new OnDismissListener() {
                          @Override
                          public void onDismiss(DialogInterface dialog) {
                              dismiss();
                          }
                      });
                      dialog.show();
                      // The size and full-screen flag are applied to the album dialog's window
                      // after show(), making it fill the screen.
                      dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                  }
                }
            });
            ((ImageView)item.findViewById(R.id.iconI)).setImageResource(context.getResources().getIdentifier("icon_photos", "drawable", context.getPackageName()));
            container.addView(item);
        }
        // The ad row always follows the two options and is hidden again when no ad was supplied.
        RelativeLayout adLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.native_ad2, null);
        container.addView(adLayout);
        adLayout.setVisibility(View.VISIBLE);
        if(nativeAd != null) {
            ImageView imgView =(ImageView) adLayout.findViewById(R.id.iconI);
            try {
                String uri = nativeAd.getIconUrl();
                ImageLoader.getInstance().displayImage(uri, imgView);
            } catch (Exception e) {

            }
            ((AutoResizeTextView) adLayout.findViewById(R.id.adTitle)).setText(
                    nativeAd.getTitle());
            Button b = (Button) adLayout.findViewById(R.id.buttonAd);
            b.setText(nativeAd.getCallToAction());
            // As with the other option dialogs, registerView needs the context to be MainActivity
            // when an ad is present.
            nativeAd.registerView((MainActivity)context, b);
            View adChoicesView = nativeAd.getChoicesView(context);
            RelativeLayout adChoicesContainer = (RelativeLayout) adLayout.findViewById(R.id.chViewId);
            if(adChoicesView != null){
                adChoicesContainer.addView(adChoicesView);
            }
        }else{
            adLayout.setVisibility(View.GONE);
        }
    }
}
