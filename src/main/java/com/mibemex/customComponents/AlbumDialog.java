/*
 * Shows a dialog that lists the albums from AlbumPictures.getAlbums as checkable rows. It also has
 * one native ad row after the fifth album, a counter of checked rows and a clear-all control. The
 * constructor loads the albums and the album values saved under "selectedalbums". populateAlbums
 * then builds one row per album and checks a row when its value is in that saved list. Row clicks
 * flip the album's selected flag and move selectedCount, and the counter text and the clear
 * control's background follow that count. Done writes the checked values back to preferences and
 * dismisses; clear-all unchecks every row and rebuilds them.
 */
package com.mibemex.customComponents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.MainActivity;
import com.mibemex.model.AlbumItem;
import com.mibemex.slideshow.AlbumPictures;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.PrefsStore;

import java.util.ArrayList;

public class AlbumDialog extends OptionsDialog {
   LinearLayout containerLayout;
   /**
    * One AlbumItem per album; its selected flag is the live checked state that saveSelection reads
    * when Done is pressed.
    */
   ArrayList<AlbumItem> albums = new ArrayList<>();
   /**
    * Values read from preferences; they are consulted only while rows are built, which is why
    * clearAll empties this list before rebuilding.
    */
   ArrayList<String> selectedAlbums = new ArrayList<>();
   RelativeLayout adLayout;
   LinearLayout clearAndCountContainer;
   RelativeLayout clearAllContainer;
   TextView counter;
   /**
    * Kept in step by row clicks and clearAll rather than recounted from albums after onCreate.
    */
   public int selectedCount;

   public AlbumDialog(Context context, NativeAd nativeAd) {
      super(context);
      this.nativeAd = nativeAd;
      this.albums = AlbumPictures.getAlbums(this.context);
      this.selectedAlbums = PrefsStore.getInstance(this.context).getStringList("selectedalbums");
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.containerLayout = (LinearLayout)this.findViewById(R.id.container);
      this.containerLayout.setVisibility(View.VISIBLE);
      // Fills the inherited container; the ad row is added only when there are at least five
      // albums.
      this.populateAlbums();
      Button doneButton = (Button)this.findViewById(R.id.buttonB);
      doneButton.setVisibility(View.VISIBLE);
      doneButton.setTypeface(FontHelper.getInstance(this.context).getTypeface());
      doneButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Saving runs before dismiss, so the preferences hold the new selection by the time
            // the dialog is gone.
            AlbumDialog.this.saveSelection();
            AlbumDialog.this.dismiss();
         }
      });
      // The count starts from the rows populateAlbums checked; each row click then moves it by
      // exactly one.
      this.selectedCount = 0;
      for(int i = 0; i < this.albums.size(); ++i) {
         if(this.albums.get(i).isSelected()) {
            ++this.selectedCount;
         }
      }
      this.clearAndCountContainer = (LinearLayout)this.findViewById(R.id.clearAndCountContainer);
      this.clearAndCountContainer.setVisibility(View.VISIBLE);
      this.clearAllContainer = (RelativeLayout)this.findViewById(R.id.clearAllContainer);
      this.clearAllContainer.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // clearAll rebuilds the rows but does not touch the counter or the clear control, so
            // both are reset here.
            AlbumDialog.this.clearAll();
            AlbumDialog.this.counter.setText("0");
            AlbumDialog.this.updateClearButton(0);
         }
      });
      // The click listeners set above read counter only when clicked, after this assignment has
      // run.
      this.counter = (TextView)this.findViewById(R.id.counter);
      this.counter.setText(String.valueOf(this.selectedCount));
      this.updateClearButton(this.selectedCount);
   }

   /**
    * Adds one row per album in list order, plus one ad row right after the row at index 4; with
    * four or fewer albums no ad row appears. A row starts checked only when the album's value is
    * in selectedAlbums, and the album's flag is then set to true as well. An album whose value is
    * absent keeps whatever flag it already had.
    */
   public void populateAlbums() {
      for(int i = 0; i < this.albums.size(); ++i) {
         RelativeLayout itemLayout = (RelativeLayout)this.inflater.inflate(R.layout.dialog_option_item, null);
         itemLayout.findViewById(R.id.button).setBackgroundResource(this.context.getResources().getIdentifier("my_background_selector", "drawable", this.context.getPackageName()));
         ((ImageView)itemLayout.findViewById(R.id.iconI)).setBackgroundResource(this.context.getResources().getIdentifier("icon_anima", "drawable", this.context.getPackageName()));
         AutoResizeTextView titleView = (AutoResizeTextView)itemLayout.findViewById(R.id.actionNameT);
         titleView.setTypeface(FontHelper.getInstance(this.context).getTypeface());
         titleView.setText(this.albums.get(i).getTitle());
         ((ImageView)itemLayout.findViewById(R.id.iconI)).setImageResource(this.context.getResources().getIdentifier("icon_photos", "drawable", this.context.getPackageName()));
         final ImageView checkView = (ImageView)itemLayout.findViewById(R.id.imgQueueMultiSelected);
         checkView.setVisibility(View.VISIBLE);
         // Matching is by value, not title; e.g. with saved values [a, c], the rows for albums a
         // and c start checked and b does not.
         if(this.selectedAlbums.contains(this.albums.get(i).getValue())) {
            checkView.setSelected(true);
            this.albums.get(i).setSelected(true);
         }

         // Copied to a final local so each listener keeps its own row's index instead of the loop
         // variable.
         final int position = i;
         itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // The album's flag, not the view, decides the toggle; e.g. with 3 checked, tapping
               // a checked row unchecks it and the counter shows 2.
               if(AlbumDialog.this.albums.get(position).isSelected()) {
                  checkView.setSelected(false);
                  AlbumDialog.this.albums.get(position).setSelected(false);
                  --AlbumDialog.this.selectedCount;
               } else {
                  checkView.setSelected(true);
                  AlbumDialog.this.albums.get(position).setSelected(true);
                  ++AlbumDialog.this.selectedCount;
               }

               AlbumDialog.this.counter.setText(String.valueOf(AlbumDialog.this.selectedCount));
               AlbumDialog.this.updateClearButton(AlbumDialog.this.selectedCount);
            }
         });
         this.container.addView(itemLayout);
         // native ad is placed after the fifth album
         if(i == 4) {
            // The ad row is added and shown, then hidden again below when no ad was supplied, so
            // it stays in the container but takes no space.
            this.adLayout = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.native_ad2, null);
            this.adLayout.setVisibility(View.GONE);
            this.container.addView(this.adLayout);
            this.adLayout.setVisibility(View.VISIBLE);
            if(this.nativeAd != null) {
               ImageView adIcon = (ImageView)this.adLayout.findViewById(R.id.iconI);

               // A failure while loading the icon is ignored, so the title, button and choices
               // view are still filled in.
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
               // The choices view is optional; when the ad returns none its container stays empty.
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
    * Only swaps the clear control's background: the normal selector when count is above zero, and
    * the "disabled" drawable at zero or below. The click listener stays attached either way.
    */
   public void updateClearButton(int count) {
      if(count > 0) {
         this.clearAllContainer.setBackgroundResource(this.context.getResources().getIdentifier("my_background_selector", "drawable", this.context.getPackageName()));
      } else {
         this.clearAllContainer.setBackgroundResource(this.context.getResources().getIdentifier("disabled", "drawable", this.context.getPackageName()));
      }

   }

   /**
    * Stores the values of the selected albums in list order, then sets "picoralbum" to false. E.g.
    * albums a, b, c with b and c checked store [b, c].
    */
   private void saveSelection() {
      ArrayList<String> selectedValues = new ArrayList<>();

      for(int i = 0; i < this.albums.size(); ++i) {
         if(this.albums.get(i).isSelected()) {
            selectedValues.add(this.albums.get(i).getValue());
         }
      }

      PrefsStore.getInstance(this.context).putStringList("selectedalbums", selectedValues);
      PrefsStore.getInstance(this.context).putBoolean("picoralbum", false);
   }

   /**
    * Unchecks every album and empties selectedAlbums before rebuilding; otherwise populateAlbums
    * would re-check rows from the saved list. The ad row is removed with the other views and added
    * again. Preferences are untouched until Done is pressed.
    */
   public void clearAll() {
      for(int i = 0; i < this.albums.size(); ++i) {
         this.albums.get(i).setSelected(false);
      }

      this.selectedCount = 0;
      this.selectedAlbums.clear();
      this.container.removeAllViews();
      this.populateAlbums();
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }
}
