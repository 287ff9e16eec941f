package com.welvato.utils.views;

import android.content.Context;

import com.torbenor.petitbac.utility.HWMAutoResizeTextView;

/**
 * The same shrinking text view under the name HWMGameResultView uses.
 */
public class AutoResizeTextView extends HWMAutoResizeTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }
}
