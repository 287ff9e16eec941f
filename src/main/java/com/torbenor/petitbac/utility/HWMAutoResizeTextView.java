package com.torbenor.petitbac.utility;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from the size given by setTextSize down to the minimum given by
 * setMinTextSize (both in sp) until it fits the view's bounds and its line limit.
 */
public class HWMAutoResizeTextView extends TextView {

    private float maxTextSize;
    private float minTextSize;
    private boolean resizing;
    private String fittedState;

    public HWMAutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
        minTextSize = maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics());
        requestLayout();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Sizing again for the same bounds, text and sizes gives the same result, and a layout
        // pass that changed nothing must not ask for another one.
        String state = width + "x" + height + ":" + maxTextSize + ":" + minTextSize + ":" + getText();
        if (width <= 0 || height <= 0 || getText().length() == 0 || state.equals(fittedState)) {
            return;
        }
        fittedState = state;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        if (minTextSize < maxTextSize && !fits(paint, maxTextSize, width, height)) {
            // The largest size that fits, to half a pixel, found by halving the range.
            float low = minTextSize;
            float high = maxTextSize;
            while (high - low > 0.5f) {
                float middle = (low + high) / 2;
                if (fits(paint, middle, width, height)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }
            size = low;
        }
        if (size != getTextSize()) {
            resizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        return (maxLines < 0 || layout.getLineCount() <= maxLines) && layout.getHeight() <= height;
    }
}
