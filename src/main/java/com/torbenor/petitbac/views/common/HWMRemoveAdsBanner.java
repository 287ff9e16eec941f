/*
 * Shows a white full-size bar holding a single line of black bold text from the kShopRemoveAds
 * string resource.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;

public class HWMRemoveAdsBanner extends LinearLayout {

    public HWMRemoveAdsBanner(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        HWMAutoResizeTextView textView = new HWMAutoResizeTextView(getContext());
        textView.setText(R.string.kShopRemoveAds);
        textView.setTextSize(25);
        textView.setSingleLine(true);
        textView.setMaxLines(1);
        // Starts at size 25 on one line, with 11 passed to HWMAutoResizeTextView as the minimum
        // size.
        textView.setMinTextSize(11);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        textView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        addView(textView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
