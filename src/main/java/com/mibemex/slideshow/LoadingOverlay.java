/*
 * Shows a loading overlay on a given layout: an image scaled to cover the screen, or a fixed
 * background color when there is no image. A progress bar on the overlay fills over three seconds.
 * When the countdown ends, fadeOut fades the layout out, hides it and recycles the scaled bitmap.
 * The constructor starts this whole sequence, and fadeOut is public, so it can also be called
 * directly.
 */
package com.mibemex.slideshow;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;

public class LoadingOverlay {

    /**
     * Static, so the most recent measurement is shared by every overlay.
     */
    public static float screenWidth;
    public static float screenHeight;

    RelativeLayout layout;
    public ProgressBar progressBar;
    public ImageView previewImage;
    int progress=0;
    /**
     * Milliseconds; with 20 ms ticks that is about 150 steps, and progress counts in the same unit
     * as the bar's max.
     */
    int duration=3000;
    int tickInterval=20;
    Context context;
    CountDownTimer timer;
    Bitmap bitmap;


    public LoadingOverlay(RelativeLayout layout,int photoId){

        // Must run first, since context and both views are only set there.
        bindViews(layout);

        if(previewImage!=null){
            // Both 0 and -1 mean no image and get the fallback background.
            if(photoId!=0&&photoId!=-1){

                bitmap= BitmapFactory.decodeResource(context.getResources(), photoId);

                if(bitmap!=null){

                    measureScreen(context);

                    // scale so the image covers the whole screen
                    float scaleFactor=Math.max(screenWidth/bitmap.getWidth(), screenHeight/bitmap.getHeight());
                    // E.g. a 540x800 bitmap on a 1080x1920 screen gives factors 2 and 2.4; the
                    // larger, 2.4, scales it to 1296x1920, matching the height and overflowing the
                    // width.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()*scaleFactor), (int) (bitmap.getHeight()*scaleFactor), true);

                    previewImage.setImageBitmap(bitmap);
                }else{
                    previewImage.setBackgroundColor(Color.parseColor("#BE000000"));
                }
            }else{
                previewImage.setBackgroundColor(Color.parseColor("#BE000000"));
            }
        }
        startProgress();

    }

    private void bindViews(RelativeLayout layout){
        this.layout=layout;
        // With a null layout no views or context are set, and the null checks in the constructor
        // and startProgress skip the rest.
        if(layout!=null){
            layout.setVisibility(View.VISIBLE);
            progressBar=(ProgressBar)layout.findViewById(R.id.loadingProgressBar);
            previewImage=(ImageView)layout.findViewById(R.id.loadingBackGroundPreview);
            context=layout.getContext();
        }

    }

    private void startProgress(){
        if(progressBar!=null&&layout!=null){

            progressBar.setMax(duration);

            // swallow clicks while the overlay is shown
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Progress advances a fixed step per tick rather than from millisUntilFinished; if
            // ticks are dropped the bar lags, and fadeOut sets it full at the end.
            timer=new CountDownTimer(duration,tickInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    progress+=tickInterval;
                    // Keeps the bar from being set past its max if more ticks arrive than
                    // expected.
                    if(progress<=duration){
                        if(progressBar!=null){

                            progressBar.setProgress(progress);
                        }
                    }

                }

                @Override
                public void onFinish() {

                    fadeOut();
                }
            }.start();

        }
    }

    /**
     * Fills the bar, then fades alpha to 0 over 300 ms; hideOverlay runs on both end and cancel,
     * so the overlay is removed even when the fade is interrupted.
     */
    public void fadeOut(){
        if(progressBar!=null){
            progressBar.setProgress(duration);
        }
        if(layout!=null){
            layout.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideOverlay();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            hideOverlay();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }

    }

    /**
     * Clears the click catcher so touches reach the views underneath, hides the layout, and
     * recycles the scaled bitmap.
     */
    private void hideOverlay(){

        layout.setOnClickListener(null);
        layout.setVisibility(View.GONE);

        if(bitmap!=null){

            bitmap.recycle();
            bitmap=null;
        }

    }

    /**
     * Stores the default display's width and height in pixels in the static fields used for
     * scaling.
     */
    public void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

}
