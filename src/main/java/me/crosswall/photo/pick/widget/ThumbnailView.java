/*
 * A FrameLayout that stacks a centre-cropped photo under a check-mark image pinned to the top end
 * corner. setPhoto hands loading to Glide with the activity as the request owner. setChecked keeps
 * the view's selected state and the mark's visibility in step.
 */
package me.crosswall.photo.pick.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import me.crosswall.photo.pick.R;
import me.crosswall.photo.pick.util.UriUtils;

/**
 * One photo of the grid, with a check mark shown while it is selected.
 */
public class ThumbnailView extends FrameLayout {

    /**
     * Shown while a photo loads and when it can't be read.
     */
    public static final int PLACEHOLDER = R.drawable.no_picture;

    /**
     * Passed to Glide.with, so loads follow this activity's lifecycle.
     */
    private final Activity activity;
    private final ImageView photoView;
    private final ImageView checkView;

    public ThumbnailView(Activity activity) {
        super(activity);
        this.activity = activity;
        photoView = new ImageView(activity);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(photoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        checkView = new ImageView(activity);
        checkView.setImageResource(R.drawable.picture_thumb_selected);
        addView(checkView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Starts unchecked, so the mark stays gone until setChecked(true).
        setChecked(false);
    }

    /**
     * Loads the photo file at path; the check mark looks the same in either pick mode.
     */
    public void setPhoto(String path, int pickMode) {
        // The path becomes a file-scheme Uri. Placeholder and error share one drawable, and
        // centerCrop matches the ImageView's scale type.
        Glide.with(activity)
                .load(UriUtils.toUri(path, "file"))
                .placeholder(PLACEHOLDER)
                .error(PLACEHOLDER)
                .centerCrop()
                .into(photoView);
    }

    public void setChecked(boolean checked) {
        // setSelected also sets the state that isSelected and state-based drawables report.
        setSelected(checked);
        checkView.setVisibility(checked ? VISIBLE : GONE);
    }
}
