/*
 * A dialog the user can't cancel, showing a spinner above a message on a dark padded panel.
 * Callers pass the message as a string resource to show(int). show skips the call when the dialog
 * is already showing or its activity is finishing, and dismiss only acts while the dialog is
 * showing, so either can be called more than once.
 */
package com.torbenor.petitbac.views.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;

/**
 * The blocking loader: a dialog that can't be cancelled, with a spinner and a message. dismiss is
 * safe whether or not it is showing.
 */
public class HWMLoader extends Dialog {

    private final TextView messageTextView;

    public HWMLoader(Context context) {
        super(context);
        // Back presses and outside taps can't close it, so only dismiss() removes it.
        setCancelable(false);
        // The 24 dp padding becomes pixels here, e.g. 72 px at density 3.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding((int) (24 * dp), (int) (24 * dp), (int) (24 * dp), (int) (24 * dp));
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor));
        layout.addView(new ProgressBar(context));
        messageTextView = new TextView(context);
        messageTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        messageTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        messageTextView.setGravity(Gravity.CENTER);
        layout.addView(messageTextView);
        setContentView(layout);
        if (getWindow() != null) {
            // A transparent window background leaves only the layout's own colour around the
            // content.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void show(int messageId) {
        // The message is set even when the dialog is already up, so a second call just changes its
        // text.
        messageTextView.setText(messageId);
        Context context = getContext();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        // Only an Activity can be finishing; with any other context the dialog is shown whenever
        // it isn't already.
        if (!isShowing() && (activity == null || !activity.isFinishing())) {
            show();
        }
    }

    @Override
    public void dismiss() {
        // Only calls through while the dialog is showing, so extra dismiss calls do nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
