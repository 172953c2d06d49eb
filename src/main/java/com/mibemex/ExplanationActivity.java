/*
 * Shows a paged set of instructions under a fitted title and ties back navigation to the ad layer
 * of CmsActivity and CmsManager. onCreate sizes the title and sets fonts and background, and
 * onResume builds a fresh pager and adapter. A back press or the exit button may first show the
 * back how-to interstitial, and the activity then finishes with RESULT_OK either at once or from
 * the callback that reports that interstitial closed or dismissed. backRequested is the shared
 * flag that tells those callbacks the close came from a back press.
 */
package com.mibemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.tutorial.ExplanationPagerAdapter;

public class ExplanationActivity extends CmsActivity {

	ViewPager pager;
    ExplanationPagerAdapter adapter;
    boolean backRequested=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set first, because fitTitleText and the typeface calls below look up
		// views in it.
		setContentView(R.layout.activity_explanation);
		fitTitleText();

		
		((TextView)findViewById(R.id.title_explanations)).setTypeface(FontHelper.getInstance(this).getTypeface());
		((TextView)findViewById(R.id.title_explanations_instructions)).setTypeface(FontHelper.getInstance(this).getTypeface());
		((Button)findViewById(R.id.exit_explanations)).setTypeface(FontHelper.getInstance(this).getTypeface());
		
		setRootBackground();
	}
	
	public void setRootBackground(){
		// Looks up a drawable named background at run time. getIdentifier returns 0 when none
		// exists, and setBackgroundResource(0) then clears the background instead of failing.
		findViewById(R.id.rootlayout).setBackgroundResource(getResources().getIdentifier("background", "drawable", getPackageName()));
	}


	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, so each return to the screen replaces the adapter and resets the
		// page chosen in setupPager.
		setupPager();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		CmsManager.onPause(this);
	}
	
	/**
	 * When no ad is showing, the first press marks the back request and offers the back how-to. If
	 * the how-to is not shown, the activity finishes at once. Otherwise onInterstitialClosed or
	 * onHowToDismissed finishes it later. While an ad is showing, a press finishes only after
	 * backRequested is already set.
	 */
	@Override
	public void onBackPressed(){
		if (CmsManager.isInterstitialShowing()){
			if (backRequested){
				// Both fields stay null until setupPager runs and are nulled by each finishing
				// path, hence the checks. The adapter is detached before its child views are
				// removed, and then its page references are cleared.
				if (pager != null){
		            pager.setAdapter(null);
		            pager.removeAllViews();
		            pager = null;
		        }
		        if (adapter != null){
		            adapter.samsungPage=null;
		            adapter.htcPage=null;
		            adapter.sonyPage=null;
		            adapter.huaweiPage=null;
		            adapter.android23Page=null;
		            adapter=null;
		        }
		        System.gc();
		        setResult(Activity.RESULT_OK, new Intent());
		        finish();
			}
		} else {
			// Set before asking for the interstitial so that onInterstitialClosed or
			// onHowToDismissed, firing later, sees the press and finishes.
			backRequested = true;
			if (!CmsManager.showInterstitial(this, getString(R.string.cms_back_how_to) )){
				if (pager != null){
		            pager.setAdapter(null);
		            pager.removeAllViews();
		            pager = null;
		        }
		        if (adapter != null){
		            adapter.samsungPage=null;
		            adapter.htcPage=null;
		            adapter.sonyPage=null;
		            adapter.huaweiPage=null;
		            adapter.android23Page=null;
		            adapter=null;
		        }
		        System.gc();
		        setResult(Activity.RESULT_OK, new Intent());
		        finish();
			}
		}
	}
	
	private void fitTitleText() {
	    TextView titleView =(TextView) findViewById(R.id.title_explanations);
	    String text = titleView.getText().toString();
	    TextPaint textPaint = titleView.getPaint();
	    // The screen width in pixels bounds both the width and the height of the measured text.
	    // The result is divided by MainActivity.density because setTextSize(float) takes scaled
	    // units, not the pixels that fitTextSize measures.
	    int sizeTitle = fitTextSize(text, MainActivity.screenWidth, MainActivity.screenWidth, textPaint);
	    titleView.setTextSize(sizeTitle/MainActivity.density);
	}
	
	/**
	 * Steps up from 10 px by 50, stepping back and halving the step whenever the bounds overflow,
	 * until the step reaches 0 or the bounds reach a limit. Example: text 2 px wide per px of
	 * size, maxWidth 200: sizes 60, 110 (back to 60, step 25), 85, 110 (back, 12), 97, 109 (back,
	 * 6), 103 (back, 3), 100. A width of 200 is not below 200, so the loop stops and 99 is
	 * returned.
	 */
	public static int fitTextSize(String text, int maxWidth, int maxHeight, Paint textPaint) {
	    Rect bounds = new Rect();
	    int previousSize = 10;
	    int step = 50;
	    do {
	      previousSize += step;
	      textPaint.setTextSize(previousSize);
	      textPaint.getTextBounds(text, 0, text.length(), bounds);
	      // bring it back to the last size as it was good
	      if (bounds.width() > maxWidth || bounds.height() > maxHeight) {
	        previousSize -= step;
	        step /= 2;
	        textPaint.setTextSize(previousSize);
	        textPaint.getTextBounds(text, 0, text.length(), bounds);
	      }
	    } while ((step > 0) && ((bounds.width() < maxWidth) && (bounds.height() < maxHeight)));
	    return previousSize - 1;
	  }

	private void setupPager() {
		adapter = new ExplanationPagerAdapter(getSupportFragmentManager(), this);
        pager = (ViewPager)findViewById(R.id.pagerExp);
        
        pager.setAdapter(adapter);
        PagerTabStrip pagerTitleStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip_exp);
        // The tab strip is optional in the layout, so it is styled only when found. Its text size
        // is given in points.
        if (pagerTitleStrip != null) {
        	
            pagerTitleStrip.setTabIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
            pagerTitleStrip.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
            pagerTitleStrip.setNonPrimaryAlpha(.5f);
            
        }

        // Below Honeycomb the pager opens on page 4. Otherwise the manufacturer name, matched
        // without regard to case, picks a page from 0 to 3, and an unmatched one gets page 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        	pager.setCurrentItem(4);
        } else {
        	if (Build.MANUFACTURER.equalsIgnoreCase("htc")){
    		    pager.setCurrentItem(1);
    	    } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")){
    		    pager.setCurrentItem(3);
    	    } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")){
    		    pager.setCurrentItem(0);
    	    } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")){
    		    pager.setCurrentItem(2);
    	    } else {
    		    pager.setCurrentItem(0);
    	    }
        } 
        
        (findViewById(R.id.exit_explanations)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The exit button reuses the back flow, so it may show the how-to interstitial
				// before finishing.
				onBackPressed();
			}
        	
        });
	}
	
	@Override
	public void onCmsReady() {
	}

	@Override
	public void onAdStateChanged(boolean showing) {
	}

	@Override
	public void onCmsEvent(String name) {
	}

	@Override
	public void onBannerLoaded(String name) {
		ViewGroup vg = CmsManager.getBanner(this, getString(R.string.cms_banner));
		// A null banner leaves the container untouched. Otherwise old content is removed first so
		// that repeated loads do not stack banners.
		if (vg!=null){
			RelativeLayout bannerR=(RelativeLayout)findViewById(R.id.bannerR);
			bannerR.removeAllViews();
			bannerR.setVisibility(View.VISIBLE);
			bannerR.addView(vg);
		}
	}

	@Override
	public void onBannerFailed(String name) {
		RelativeLayout bannerR=(RelativeLayout)findViewById(R.id.bannerR);
		if (bannerR!=null){
			bannerR.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStickeezReady(String name) {
		// Always uses the id from resources, whatever name is. Any exception from the report is
		// dropped.
		super.onStickeezReady(getString(R.string.cms_stickeez));
		try{
			CmsManager.loadStickeez(this, getString(R.string.cms_stickeez));
		} catch (Exception e){}
	}

	@Override
	public void onStickeezLoaded(String name) {
		super.onStickeezLoaded(name);
		RelativeLayout stickeezR= (RelativeLayout)findViewById(R.id.stickyR);
		if (stickeezR!=null){
			ViewGroup vg = CmsManager.getStickeezView(this, getString(R.string.cms_stickeez));
			if (vg!=null){
				stickeezR.removeAllViews();
				stickeezR.addView(vg);
			}
		}
	}

	@Override
	public void onInterstitialClosed(String name) {
		// Acts only when the closed interstitial is the back how-to and onBackPressed has set
		// backRequested. Other interstitials closing leave the screen open.
		if (name.equalsIgnoreCase(getString(R.string.cms_back_how_to))){
			if (backRequested){
				pager.setAdapter(null);
	            pager.removeAllViews();
	            pager = null;
	            adapter.samsungPage=null;
	            adapter.htcPage=null;
	            adapter.sonyPage=null;
	            adapter.huaweiPage=null;
	            adapter.android23Page=null;
	            adapter=null;
	            System.gc();
	            setResult(Activity.RESULT_OK, new Intent());
	            finish();
			}
		}
	}

	@Override
	public void onHowToDismissed(String name) {
		// Runs the same finishing steps when the back how-to is dismissed rather than closed. Here
		// the views are removed before the adapter is detached.
		if (name.equalsIgnoreCase(getString(R.string.cms_back_how_to))){
			if (backRequested){
				if (pager != null){
		            pager.removeAllViews();
		            pager.setAdapter(null);
		            pager = null;
		        }
		        if (adapter != null){
		            adapter.samsungPage=null;
		            adapter.htcPage=null;
		            adapter.sonyPage=null;
		            adapter.huaweiPage=null;
		            adapter.android23Page=null;
		            adapter=null;
		        }
		        System.gc();
		        setResult(Activity.RESULT_OK, new Intent());
		        finish();
			}
		}
	}

}
