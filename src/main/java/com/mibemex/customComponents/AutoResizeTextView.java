/*
 * Keeps the text as large as the requested size allows. A change of size, text or requested size
 * reruns fitText. fitText tries each candidate on a copy of the view's paint and applies the first
 * that fits. It applies it through super.setTextSize, which skips this class's override, so
 * maxTextSize keeps the requested size and is never lowered by shrinking.
 */
package com.mibemex.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, one pixel at a time from the size it was given, until the
 * text fits its own width and height.
 */
public class AutoResizeTextView extends TextView {

    /**
     * The loop stops shrinking once the size is no longer above this, even if the text still
     * overflows.
     */
    private static final float MIN_TEXT_SIZE = 8;
    /**
     * The requested size in pixels, read back from getTextSize whatever unit the caller used.
     */
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TextView's constructor can fire onTextChanged before this line. maxTextSize is still 0
        // then, so fitText returns early.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    private void fitText(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0 || maxTextSize <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Example: a requested 20px text that first fits at 17px is measured at 20, 19, 18 and 17.
        while (size > MIN_TEXT_SIZE && !fits(paint, size, availableWidth, availableHeight)) {
            size--;
        }
        // Skipping equal sizes avoids resetting the text size, and the relayout that follows, when
        // nothing changed.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        CharSequence text = getText();
        // A single line is checked by its natural width and one line's font spacing. Otherwise
        // StaticLayout wraps at width, and both total height and line count must fit.
        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width && paint.getFontSpacing() <= height;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height && layout.getLineCount() <= getMaxLines();
    }
}
