/*
 * Builds a 70dp-high horizontal bar for the game overview with a back button, a player score view
 * for the given match and a chat button, weighted 15 : 70 : 15. The constructor stores the context
 * and the HWMIGameOverview callback and builds every child at once. The before-finish hook and the
 * chat action are set later through setters and read only when clicked. Unlike HWMBasicTopBar, the
 * back button does not finish an activity itself but asks iGameOverview to. setHasNewMessage
 * recolours the chat glyph depending on whether there is a new message.
 */
package com.torbenor.petitbac.views.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIGameOverview;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.views.gameOverview.HWMGameOverviewPlayerScoreView;

public class HWMGameOverviewTopBar extends LinearLayout {

    //Attributes
    private Context context;

    //interface
    private HWMIAction iAction;

    //Interfaces
    private HWMIGameOverview iGameOverview;
    /**
     * Reuses HWMBasicTopBar's hook type; called before iGameOverview.finishActivity when the back
     * button is pressed.
     */
    private HWMBasicTopBar.HWMIBasicTopBar iBasicTopBar;

    //Views
    private HWMGameOverviewPlayerScoreView playerScoreView;
    /**
     * Kept in a field, unlike the back button, so setHasNewMessage can recolour it after
     * construction.
     */
    public Button chatButton;

    public HWMGameOverviewTopBar(Context context, HWMIGameOverview iGameOverview, HWMMatch match) {
        super(context);
        this.context = context;
        // Stored before initView, which passes it to the score view and the back button handler.
        this.iGameOverview = iGameOverview;

        initView(match);
    }

    /* Actions */
    public void setActionBeforeFinish(HWMBasicTopBar.HWMIBasicTopBar iBasicTopBar) {
        this.iBasicTopBar = iBasicTopBar;
    }

    /* Init View */
    private void initView(HWMMatch match) {
        final float scale = this.getResources().getDisplayMetrics().density;

        //Create TopBarContainer
        LinearLayout topBarContainer = new LinearLayout(context);
        topBarContainer.setOrientation(HORIZONTAL);
        // At density 2.0 this bar is 140 px tall.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (70 * scale));
        topBarContainer.setLayoutParams(layoutParams);
        addView(topBarContainer);

        //Add Back Button
        final Button leftButton = new Button(context);
        leftButton.setSoundEffectsEnabled(false);
        leftButton.setTransformationMethod(null);
        leftButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        leftButton.setTextColor(Color.WHITE);
        leftButton.setTextSize(18);
        leftButton.setBackgroundColor(Color.TRANSPARENT);
        leftButton.setText(R.string.fa_chevron_left);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on the first tap so the finish request cannot run twice; it is never
                // enabled again here.
                leftButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                if (iBasicTopBar != null) iBasicTopBar.onBeforeFinish();
                // With a null iGameOverview the tap only plays the sound and runs the hook, and
                // nothing closes the screen.
                if (iGameOverview != null) iGameOverview.finishActivity();
            }
        });
        // Weights 15, 70 and 15 sum to 100, giving the back button 15% of the width, the score
        // view 70% and the chat button 15%.
        leftButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 15));
        topBarContainer.addView(leftButton);

        //Add player score
        playerScoreView = new HWMGameOverviewPlayerScoreView(context, match, iGameOverview, 50);
        topBarContainer.addView(playerScoreView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 70));

        //Add Right Button
        chatButton = new Button(context);
        chatButton.setSoundEffectsEnabled(false);
        chatButton.setTransformationMethod(null);
        chatButton.setTypeface(HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf"));
        chatButton.setTextColor(Color.WHITE);
        chatButton.setTextSize(20);
        chatButton.setBackgroundColor(Color.TRANSPARENT);
        chatButton.setText(R.string.fa_comment);
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled after each tap; because chatButton is public, code outside this class
                // can enable it again.
                chatButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                if (iAction != null) iAction.onClick();
            }
        });
        chatButton.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 15));
        topBarContainer.addView(chatButton);
    }

    /* Actions */
    public void setAction(HWMIAction action) {
        iAction = action;
    }

    public void setHasNewMessage(Boolean hasNewMessage) {
        // Unboxes the Boolean, so passing null throws a NullPointerException.
        if (hasNewMessage) {
            // New-message colour; false restores the white set in initView.
            chatButton.setTextColor(ContextCompat.getColor(context, R.color.HWMRandomColor));
        } else {
            chatButton.setTextColor(Color.WHITE);
        }
    }
}
