/*
 * Base dialog that supplies a vertical container for option rows. The constructor keeps the
 * context and an inflater. onCreate sets the layout and looks up the container, so subclasses may
 * add rows only after calling super.onCreate.
 */
package com.mibemex.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.ads.NativeAd;

public class OptionsDialog extends Dialog {
    Context context;
    LinearLayout container;
    LayoutInflater inflater;
    NativeAd nativeAd;

    public void setNativeAd(NativeAd nativeAd){
        this.nativeAd = nativeAd;
    }

    public OptionsDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        inflater = getLayoutInflater();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_option);
        container = (LinearLayout)findViewById(R.id.containerL);
        findViewById(R.id.buttonB).setBackgroundResource(context.getResources().getIdentifier("my_background_selector", "drawable", context.getPackageName()));
    }
    /**
     * Must run after onCreate, because container is null until then. It gives the container full
     * width, content height and centered gravity.
     */
    public void centerContainer(){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        container.setLayoutParams(params);
    }
}
