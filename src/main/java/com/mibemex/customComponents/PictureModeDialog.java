/*
 * Lets the user choose between two picture display modes and stores the choice as a boolean
 * preference. onCreate builds on the base container, centers it, adds two option rows and then one
 * native ad row. A tap saves the flag, sends a broadcast so listeners can redraw, and closes the
 * dialog.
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

public class PictureModeDialog extends OptionsDialog {
    public PictureModeDialog(Context context, NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerContainer();
        // There are exactly two rows: position 0 takes the full-picture label and position 1 the
        // full-screen label, matching the flag values set on click.
        for (int i = 0; i < 2; i++) {
            final int position = i;
            RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.dialog_option_item, null);
            item.findViewById(R.id.button).setBackgroundResource(context.getResources().getIdentifier("my_background_selector", "drawable", context.getPackageName()));
            ((ImageView)item.findViewById(R.id.iconI)).setBackgroundResource(context.getResources().getIdentifier("icon_anima", "drawable", context.getPackageName()));

            ((ImageView)item.findViewById(R.id.iconI)).setImageResource(context.getResources().getIdentifier("icon_pic", "drawable", context.getPackageName()));
            ((AutoResizeTextView)item.findViewById(R.id.actionNameT)).setTypeface(FontHelper.getInstance(context).getTypeface());

            if (position == 0) {
                ((AutoResizeTextView) item.findViewById(R.id.actionNameT)).setText(context.getString(R.string.fullPic));
            } else {
                ((AutoResizeTextView) item.findViewById(R.id.actionNameT)).setText(context.getString(R.string.fullScr));
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 stores pictureFullScr as true and row 1 stores it as false.
                    if(position == 0){
                        PrefsStore.getInstance(context).putBoolean("pictureFullScr", true);
                    }else{
                        PrefsStore.getInstance(context).putBoolean("pictureFullScr", false);
                    }
                    // The broadcast uses FrameWidgetProvider.UpdateService.packageName as its
                    // action and is sent only after the preference has been written.
                    context.sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
                    dismiss();
                }
            });
            container.addView(item);
        }
        // Unlike the interval list, the ad row always follows the last option. It is added visible
        // and hidden again below when no ad was given.
        RelativeLayout adLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.native_ad2, null);
        container.addView(adLayout);
        adLayout.setVisibility(View.VISIBLE);
        if(nativeAd != null) {
            ImageView imgView =(ImageView) adLayout.findViewById(R.id.iconI);
            try {
                // A failure fetching or loading the icon URL is ignored, so the title and
                // call-to-action are still set.
                String uri = nativeAd.getIconUrl();
                ImageLoader.getInstance().displayImage(uri, imgView);
            } catch (Exception e) {

            }
            ((AutoResizeTextView) adLayout.findViewById(R.id.adTitle)).setText(
                    nativeAd.getTitle());
            Button b = (Button) adLayout.findViewById(R.id.buttonAd);
            b.setText(nativeAd.getCallToAction());
            // Casting the context to MainActivity means a dialog with a non-null ad has to be
            // opened from that activity.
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
