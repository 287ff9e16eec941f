/*
 * Makes the spanned text use the given typeface for both drawing and measuring.
 */
package com.torbenor.petitbac.utility;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface.
 */
public class HWMCustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public HWMCustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    /**
     * Measurement must use the same typeface as drawing, or line widths and wrapping would be
     * computed for the wrong font.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
