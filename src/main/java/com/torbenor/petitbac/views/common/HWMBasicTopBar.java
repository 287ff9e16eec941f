/*
 * Builds a 50dp-high horizontal app bar inside this LinearLayout, with an optional back button, a
 * centred title, and either an optional right button or an empty spacer, all sized by layout
 * weights. Each constructor stores the context, the owning activity and any right icon id, then
 * calls initView, which builds every child once. Click handlers read the two callbacks, set
 * through setActionBeforeFinish and setAction, only when clicked, so those setters may be called
 * at any time after construction. The back button closes the owning activity, while the right
 * button only forwards to the action callback.
 */
package com.torbenor.petitbac.views.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;

public class HWMBasicTopBar extends LinearLayout {

    //Interface
    public interface HWMIBasicTopBar {
        void onBeforeFinish();
    }

    /**
     * Optional hook run just before the back button finishes the activity; when null the activity
     * is finished without it.
     */
    private HWMIBasicTopBar iBasicTopBar;

    //iAction
    private HWMIAction iAction;

    //Views
    private TextView topBarTitle;

    //Attributes
    private Context context;
    /**
     * Activity finished by the back button; its click handler calls finish() on it without a null
     * check, so it must be non-null whenever a back button is shown.
     */
    private Activity parentActivity;

    private int leftButtonIconId = -1;
    /**
     * -1 means no right button. Only the first constructor assigns this, so the other constructors
     * keep -1 and never show a right button.
     */
    private int rightButtonIconId = -1;

    /* Constructor */
    public HWMBasicTopBar(Context context, Activity activity, String title, int leftButtonIconId, int rightButtonIconId) {
        super(context);
        //Init Attributes
        this.context = context;
        this.parentActivity = activity;
        // Must be assigned before initView, which reads it to choose between a right button and a
        // spacer.
        this.rightButtonIconId = rightButtonIconId;

        // Always passes true, so this constructor always shows a back button.
        initView(title, true);
    }

    //Constructor
    public HWMBasicTopBar(Context context, Activity activity, String title, final boolean hasBackButton) {
        super(context);
        //Init Attributes
        this.context = context;
        this.parentActivity = activity;

        initView(title, hasBackButton);
    }

    //Constructor
    public HWMBasicTopBar(Context context, Activity activity, int title, final boolean hasBackButton) {

        // Resolves the string resource id to text and then delegates, so title must be a valid
        // string resource id or getString throws.
        this(context, activity, context.getString(title), hasBackButton);
    }

    public void setActionBeforeFinish(HWMIBasicTopBar iBasicTopBar) {
        this.iBasicTopBar = iBasicTopBar;
    }

    //Init View
    private void initView(String title, final boolean hasBackButton) {

        // Converts dp to pixels: at density 2.0 the 50dp bar is 100 px tall.
        final float scale = this.getResources().getDisplayMetrics().density;

        //Create TopBarContainer
        LinearLayout topBarContainer = new LinearLayout(context);
        topBarContainer.setOrientation(HORIZONTAL);
        topBarContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * scale));
        topBarContainer.setLayoutParams(layoutParams);
        addView(topBarContainer);

        //Add Back Button
        if (hasBackButton) {
            final Button leftButton = new Button(context);
            // Silences the system click sound because the handler plays its own menu sound.
            leftButton.setSoundEffectsEnabled(false);
            // Removes the button's default text transformation so the icon-font glyph string is
            // drawn unchanged.
            leftButton.setTransformationMethod(null);
            leftButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            leftButton.setTextColor(Color.WHITE);
            leftButton.setTextSize(17);
            leftButton.setBackgroundColor(Color.TRANSPARENT);
            leftButton.setText(R.string.fa_chevron_left);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling first stops repeated taps from running the hook and finish()
                    // twice; nothing in this class enables it again.
                    leftButton.setEnabled(false);
                    HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);

                    // The hook runs in the same click, before finish() is called on the activity.
                    if (iBasicTopBar != null) iBasicTopBar.onBeforeFinish();
                    parentActivity.finish();
                }
            });
            // Weights 0.15 + 0.70 + 0.15 sum to 1.0, so with a back button the title gets 70% of
            // the width.
            leftButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f));
            topBarContainer.addView(leftButton);
        }

        //Add TopBar Title
        topBarTitle = new TextView(context);
        topBarTitle.setText(title);
        topBarTitle.setTextSize(20);
        topBarTitle.setGravity(Gravity.CENTER);
        topBarTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
        topBarTitle.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
        topBarTitle.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.70f));
        topBarContainer.addView(topBarTitle);

        //Add empty 0.15 weight spacer to keep the title centered
        if (hasBackButton && rightButtonIconId == -1) {
            // No spacer is added without a back button, so if there is also no right button the
            // title is the only child and fills the whole bar.
            LinearLayout transparentLayout = new LinearLayout(context);
            transparentLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f));
            topBarContainer.addView(transparentLayout);
        }

        //RightButton
        if (rightButtonIconId != -1) {

            //Add Right Button
            final Button rightButton = new Button(context);
            rightButton.setSoundEffectsEnabled(false);
            rightButton.setTransformationMethod(null);
            rightButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
            rightButton.setTextColor(Color.WHITE);
            rightButton.setTextSize(17);
            rightButton.setBackgroundColor(Color.TRANSPARENT);
            // Used as a string resource id: setText(int) looks up the glyph text, so the id must
            // point to a string.
            rightButton.setText(rightButtonIconId);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button lives only in this local variable, so once disabled here it stays
                    // disabled.
                    rightButton.setEnabled(false);
                    HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                    if (iAction != null)
                        iAction.onClick();
                }
            });
            rightButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f));
            topBarContainer.addView(rightButton);
        }
    }

    /* Actions */
    public void setAction(HWMIAction action) {
        iAction = action;
    }

    public void setTitle(String title) {
        // topBarTitle is always created by initView during construction, so this works right after
        // the constructor returns.
        topBarTitle.setText(title);
    }
}
