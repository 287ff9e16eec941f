package com.torbenor.petitbac.utility;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Raises the spanned text by the given share of the font's ascent.
 */
public class HWMSuperscriptSpanAjuster extends MetricAffectingSpan {

    private final float ratio;

    public HWMSuperscriptSpanAjuster(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * ratio);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * ratio);
    }
}
