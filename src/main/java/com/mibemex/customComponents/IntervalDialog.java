/*
 * Shows a list of slideshow timing choices, each a label paired with a duration in milliseconds,
 * and saves the tapped choice to preferences. The constructor fills the list in ascending order.
 * onCreate runs after the base class has built the container, inflates one row per entry and
 * inserts a native ad row after the fourth. Tapping a row writes both the label and the
 * millisecond value, then closes the dialog.
 */
package com.mibemex.customComponents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.MainActivity;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.PrefsStore;

import java.util.ArrayList;

public class IntervalDialog extends OptionsDialog {
    /**
     * Holds the ad row built in onCreate and stays null until the loop reaches index 3.
     */
    RelativeLayout adLayout;
    private class IntervalOption {
        String label;
        int interval;

        public IntervalOption(String label, int interval) {
            this.label = label;
            this.interval = interval;
        }

        public String getLabel() {
            return label;
        }

        public int getInterval() {
            return interval;
        }
    }

    /**
     * List order is display order, and each row's click handler looks its entry up by index here.
     */
    private ArrayList<IntervalOption> intervals = new ArrayList<IntervalOption>();

    public IntervalDialog(Context context, NativeAd nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
        // Values are milliseconds: "30 seconds" is 30 × 1000 = 30000 and "1 hour" is 60 × 60 ×
        // 1000 = 3600000.
        intervals.add(new IntervalOption("5 seconds", 5000));
        intervals.add(new IntervalOption("10 seconds", 10000));
        intervals.add(new IntervalOption("15 seconds", 15000));
        intervals.add(new IntervalOption("30 seconds", 30000));
        intervals.add(new IntervalOption("1 minute", 60000));
        intervals.add(new IntervalOption("2 minutes", 120000));
        intervals.add(new IntervalOption("5 minutes", 300000));
        intervals.add(new IntervalOption("10 minutes", 600000));
        intervals.add(new IntervalOption("20 minutes", 1200000));
        intervals.add(new IntervalOption("30 minutes", 1800000));
        intervals.add(new IntervalOption("1 hour", 3600000));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < intervals.size(); i++) {
            // Copied into a final local so each anonymous listener captures its own index rather
            // than the loop variable.
            final int position = i;
            RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.dialog_option_item, null);
            item.findViewById(R.id.button).setBackgroundResource(context.getResources().getIdentifier("my_background_selector", "drawable", context.getPackageName()));
            ((ImageView)item.findViewById(R.id.iconI)).setBackgroundResource(context.getResources().getIdentifier("icon_anima", "drawable", context.getPackageName()));
            ((AutoResizeTextView)item.findViewById(R.id.actionNameT)).setTypeface(FontHelper.getInstance(context).getTypeface());

            ((AutoResizeTextView)item.findViewById(R.id.actionNameT)).setText(intervals.get(i).getLabel());

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both keys are written so that the stored label and interval always match.
                    // For example, position 4 stores "1 minute" and 60000.
                    PrefsStore.getInstance(context).putString("changeTimeLabel", intervals.get(position).getLabel());
                    PrefsStore.getInstance(context).putInt("changeTimeInterval", intervals.get(position).getInterval());
                    dismiss();
                }
            });
            ((ImageView)item.findViewById(R.id.iconI)).setImageResource(context.getResources().getIdentifier("icon_timer", "drawable", context.getPackageName()));
            container.addView(item);
            // The native ad is placed after the fourth option
            if(i == 3) {
                // Index 3 is "30 seconds", so the ad sits between it and "1 minute".
                adLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.native_ad2, null);
                adLayout.setVisibility(View.GONE);
                container.addView(adLayout);
                adLayout.setVisibility(View.VISIBLE);
                // With no ad supplied, the row is still in the container but hidden with GONE, so
                // it takes no space.
                if(nativeAd != null) {
                    ImageView imgView =(ImageView) adLayout.findViewById(R.id.iconI);
                    try {
                        // Any exception while fetching or loading the icon is swallowed, and the
                        // title and button are still filled in.
                        String uri = nativeAd.getIconUrl();
                        ImageLoader.getInstance().displayImage(uri, imgView);
                    } catch (Exception e) {

                    }
                    ((AutoResizeTextView) adLayout.findViewById(R.id.adTitle)).setText(
                            nativeAd.getTitle());
                    Button b = (Button) adLayout.findViewById(R.id.buttonAd);
                    b.setText(nativeAd.getCallToAction());
                    // registerView casts the context to MainActivity, so a dialog given a non-null
                    // ad must be created from that activity.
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

    }
}
