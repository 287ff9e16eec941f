/*
 * Shows a modal advertisement panel over a dimmed, touch-blocking backdrop, with a title, a
 * description, an image and a row of buttons. The first button always closes the panel. Callers
 * construct the view, fill it with setTitle, setDescription, setImage and optionally
 * setActionButton, add it to a parent and then call show. show fades the backdrop in and moves the
 * panel from above the top edge down to its resting position. hide reverses both and removes the
 * view from its parent once the fade ends.
 */
package com.torbenor.petitbac.views.common;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;

public class HWMAdvertisingView extends LinearLayout {

    // Parent views
    private LinearLayout contentLayout;
    private LinearLayout buttonsLinearLayout;

    // Child views
    private TextView titleLabel;
    private TextView descriptionLabel;
    private ImageView imageView;

    /**
     * Panel y while hidden: minus the constructor's modal margin, so the panel waits that many
     * pixels above the top; the shown y is 40 dp, equal to the panel's top margin.
     */
    private int hiddentContentLayoutTopY;
    private int showContentLayoutTopY;

    /**
     * pModalMargin is in pixels and sets how far above the top the panel sits while hidden.
     */
    public HWMAdvertisingView(Context pContext, int pModalMargin) {
        super(pContext);

        // Set background color and alpha
        this.setBackgroundColor(ContextCompat.getColor(pContext,R.color.HWMTransparentBlack));
        // Starts fully transparent; show animates alpha to 1.
        this.setAlpha(0);

        // Init dp value
        final float dp = getResources().getDisplayMetrics().density;

        // Init contentLayout
        contentLayout = new LinearLayout(pContext);
        contentLayout.setOrientation(VERTICAL);
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Margins are 20 dp at the sides and 40 dp at the top and bottom; the panel's y is then
        // set directly by setY and by the animations.
        contentLayoutParams.setMargins((int)(20*dp), (int)(40*dp), (int)(20*dp), (int)(40*dp));
        contentLayout.setLayoutParams(contentLayoutParams);
        hiddentContentLayoutTopY = -pModalMargin;
        showContentLayoutTopY = (int)(40*dp);

        // Set view background
        GradientDrawable dr = new GradientDrawable();
        dr.setColor(ContextCompat.getColor(pContext, R.color.HWMMainColor));
        dr.setCornerRadius(10);
        int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN){
            contentLayout.setBackgroundDrawable(dr);
        } else {
            contentLayout.setBackground(dr);
        }

        // Hide the contentLayout
        contentLayout.setY(hiddentContentLayoutTopY);

        // Add the contentLayout
        this.addView(contentLayout);

        // Title
        titleLabel = new TextView(getContext());
        titleLabel.setTextSize(18);
        titleLabel.setTypeface(null, Typeface.BOLD);
        titleLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        titleLabel.setPadding((int)(8*dp),(int)(5*dp), (int)(8*dp),(int)(5*dp));
        titleLabel.setGravity(Gravity.CENTER);
        // The title height reuses the 40 dp shown-position value, e.g. 80 px at density 2.
        contentLayout.addView(titleLabel, new LayoutParams(LayoutParams.MATCH_PARENT, showContentLayoutTopY));

        // Description
        descriptionLabel = new TextView(getContext());
        descriptionLabel.setTextSize(14);
        descriptionLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        descriptionLabel.setPadding((int)(4*dp),(int)(5*dp), (int)(4*dp),(int)(5*dp));
        descriptionLabel.setGravity(Gravity.CENTER);
        // The description has a fixed 120 dp height; the image row below takes the remaining
        // height through weight 1.
        contentLayout.addView(descriptionLabel, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(120*dp)));

        LinearLayout middleLayout = new LinearLayout(pContext);
        middleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        middleLayout.setOrientation(HORIZONTAL);
        contentLayout.addView(middleLayout);

        imageView = new ImageView(pContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams lParamImage = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lParamImage.setMargins((int)(15*dp), (int)(10*dp),(int)(15*dp), (int)(10*dp));
        middleLayout.addView(imageView, lParamImage);

        buttonsLinearLayout = new LinearLayout(pContext);
        buttonsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(60*dp)));
        buttonsLinearLayout.setOrientation(HORIZONTAL);
        buttonsLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        buttonsLinearLayout.setPadding((int)(15*dp),(int)(4*dp), (int)(15*dp),(int)(4*dp));
        contentLayout.addView(buttonsLinearLayout);

        Button leftButton = new Button(pContext);
        leftButton.setSoundEffectsEnabled(false);
        leftButton.setTextSize(16);
        // The closing button is always present and always first in the row.
        leftButton.setText("D'accord");
        leftButton.setTextColor(ContextCompat.getColor(pContext, R.color.HWMMainColor));
        leftButton.setGravity(Gravity.CENTER);
        GradientDrawable leftButtonDrawable = new GradientDrawable();
        leftButtonDrawable.setColor(ContextCompat.getColor(pContext, R.color.white));
        leftButtonDrawable.setCornerRadius(10);
        if(sdkVersion < Build.VERSION_CODES.JELLY_BEAN){
            leftButton.setBackgroundDrawable(leftButtonDrawable);
        } else {
            leftButton.setBackground(leftButtonDrawable);
        }

        final HWMAdvertisingView currentView = this;
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                currentView.hide();
            }
        });
        // Width 0 with weight 1 lets this button share the row equally with any action buttons
        // added later.
        buttonsLinearLayout.addView(leftButton, new LayoutParams(0, (int) (40 * dp), 1));

        // Consuming every touch blocks the views behind the modal while it is shown.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setTitle(String pTitle) {
        if (titleLabel != null) {
            titleLabel.setText(pTitle);
        }
    }

    public void setDescription(String pDescription) {
        if (descriptionLabel != null) {
            descriptionLabel.setText(pDescription);
        }
    }

    public void setImage(int pImageId) {
        if (imageView != null) {
            imageView.setImageResource(pImageId);
        }
    }

    /**
     * Each call appends a 5 dp spacer and another equal-weight button, so one call gives two
     * buttons of about half width with a 5 dp gap between them.
     */
    public void setActionButton(String pActionButtonTitle, final HWMIAction pIAction) {

        final float dp = getResources().getDisplayMetrics().density;

        // Button margin
        LinearLayout buttonMarginLayout = new LinearLayout(getContext());
        buttonMarginLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(5*dp), (int)(40*dp)));
        if (buttonsLinearLayout != null) {
            buttonsLinearLayout.addView(buttonMarginLayout);
        }

        // Button
        Button button = new Button(getContext());
        button.setSoundEffectsEnabled(false);
        button.setTextSize(16);
        button.setText(pActionButtonTitle);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMMainColor));
        button.setGravity(Gravity.CENTER);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
        buttonDrawable.setCornerRadius(10);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            button.setBackgroundDrawable(buttonDrawable);
        } else {
            button.setBackground(buttonDrawable);
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null action leaves the button inert; clicking it does not hide the modal,
                // which stays open unless the action calls hide.
                if (pIAction != null) {
                    pIAction.onClick();
                }
            }
        });
        if (buttonsLinearLayout != null) {
            buttonsLinearLayout.addView(button, new LayoutParams(0, (int) (40 * dp), 1));
        }
    }

    /**
     * Fades the backdrop in over 300 ms while the panel moves over 500 ms to y = 40 dp, e.g. 80 px
     * at density 2.
     */
    public void show() {
        this.animate().alpha(1).setDuration(300).start();

        contentLayout.animate().y(showContentLayoutTopY).setDuration(500).start();
    }

    /**
     * Both hide animations last 300 ms, so the panel leaves and the backdrop fades together;
     * removal waits for the fade's end.
     */
    public void hide() {
        final HWMAdvertisingView currentView = this;
        this.animate().alpha(0).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The parent check skips removal when the view is already detached.
                if (currentView.getParent() != null) {
                    ((ViewGroup)currentView.getParent()).removeView(currentView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();

        contentLayout.animate().y(hiddentContentLayoutTopY).setDuration(300).start();
    }
}
