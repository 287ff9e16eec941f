/*
 * Builds the vertical panel for one round of a match: an answers area on top and a row of buttons
 * below, chosen from the set's and the match's state. The constructor stores the set, callback and
 * activity, then calls initView, which picks one of four layouts: start, wait, done or
 * synchronize. Each layout calls initAnswers first and initButtonsLayout before any button helper,
 * because the helpers add into buttonsLayout. Button taps and answer-view callbacks go to the
 * HWMIGameOverview callback only when it is non-null. Every button helper reassigns actionButton,
 * so it ends up pointing at the last button added.
 */
package com.torbenor.petitbac.views.gameOverview;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIGameOverview;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.views.common.HWMReliefAnswersView;
import com.torbenor.petitbac.views.common.HWMReliefButton;

public class HWMGameOverviewRoundView extends LinearLayout {
    /**
     * Multiplier from HWMConstants.getDp that turns density-independent sizes into pixels; with
     * 2.0, the 71 dp button row becomes 142 px.
     */
    private float dp;
    private HWMIGameOverview iGameOverview;
    private HWMSet set;
    private Activity parentActivity;
    private HWMReliefButton actionButton;
    private HWMReliefButton helpButton;
    private HWMReliefButton funnyButton;
    private HWMReliefButton boringButton;
    private LinearLayout buttonsLayout;
    private HWMReliefAnswersView reliefAnswersView;
    /**
     * Records which layout initView built, and stays Default when initView adds nothing.
     */
    private HWMGameOverviewRoundViewType gameOverviewRoundViewType;

    public HWMGameOverviewRoundView(Context context, HWMSet set, HWMIGameOverview iGameOverview, Activity parentActivity) {
        super(context);
        this.set = set;
        this.parentActivity = parentActivity;

        this.iGameOverview = iGameOverview;
        dp = HWMConstants.getDp(getContext());
        setOrientation(LinearLayout.VERTICAL);
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewDefault;

        // Must run after the fields above are set, since every layout reads set, parentActivity,
        // iGameOverview and dp.
        initView();
    }

    public void initView() {
        HWMMatch match = set.getMatch();
        // A null result is treated below as there being no following set.
        HWMSet nextSet = match.getSet(set.getOrder() + 1);

        HWMUser currentUser = HWMUser.getParseCurrentUser();
        HWMUser opponentUser = match.getOpponentUser();
        // Branches are tried in order, so a match the current user has finished gets the done
        // layout even when the set still needs synchronizing.
        if (match.isCurrentUserStateDone()) {
            initDoneSet();
        }
        else if (set.shouldSynchronizeAnswers() && (nextSet != null && nextSet.getPlayer() != currentUser && !set.hasBeenPlayedBy(opponentUser) || nextSet == null)) {
            setSynchronizedView();
        }
        else if (set.isDone()) {
            initDoneSet();
        }
        else if (set.getOrder() <= match.getCurrentRound()) { // Avoid to switch to a not yet playable set.
            HWMUser setCurrentPlayer = match.getCurrentPlayer();
            // A current player that is neither user matches no branch, and neither does a set
            // beyond the current round, so the view stays empty with type Default.
            if (setCurrentPlayer == currentUser)
                initStartSet();
            else if (setCurrentPlayer == opponentUser) {
                // Whether the current user already played this set decides whether its answers are
                // shown while waiting.
                initWaitSet(set.hasBeenPlayedBy(currentUser));
            }
        }
    }

    // **************************************************************************************************
    // ***** set views
    // **************************************************************************************************

    private void initStartSet() {
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewPlay;

        // Dot title with no subtitle and grayScale false, so no answers are filled in before the
        // round is played.
        initAnswers("●●●", null, false);

        // Action button initialization.
        initButtonsLayout();
        initPlayButton();

        // The banner goes on the answers view created just above, so this must follow initAnswers.
        reliefAnswersView.initMrectBanner();
    }

    private void initWaitSet(boolean roundAlreadyPlayed) {
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewWait;

        if (roundAlreadyPlayed) {
            String chosenLetter = set.getChosenLetter();
            // The title shows the order plus one, so order 0 is shown as round 1; a missing letter
            // is shown as a dash.
            String title = getContext().getString(R.string.kRoundNumber) + " " + (set.getOrder() + 1);
            String subTitle = getContext().getString(R.string.kLetter) + " " + ((chosenLetter != null) ? chosenLetter.toUpperCase() : "-");
            initAnswers(title, subTitle, true);

            // Action button initialization.
            initButtonsLayout();
            initWaitButton();
        }
        else {
            initAnswers("●●●", null, false);

            // Action button initialization.
            initButtonsLayout();
            initWaitButton();

            reliefAnswersView.initMrectBanner();
        }
    }

    private void initDoneSet() {
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewDone;

        String chosenLetter = set.getChosenLetter();
        String title = getContext().getString(R.string.kRoundNumber) + " " + (set.getOrder() + 1);
        String subTitle = getContext().getString(R.string.kLetter) + " " + ((chosenLetter != null) ? chosenLetter.toUpperCase() : "-");
        initAnswers(title, subTitle, true);

        // Action button initialization.
        initButtonsLayout();
        // Only the set with order 4 gets Play again, and every other finished set gets Next; both
        // helpers add the reveal button first.
        if (set.getOrder() == 4)
            initPlayAgainButton();
        else
            initNextButton();
    }

    /**
     * Public so it can be called again on a live view; removeAllViews clears any earlier layout
     * before rebuilding, whereas the other layouts add onto whatever is already there.
     */
    public void setSynchronizedView() {
        gameOverviewRoundViewType = HWMGameOverviewRoundViewType.HWMGameOverviewRoundViewSynchronize;

        // Remove all views.
        removeAllViews();

        initAnswers("●●●", null, false);

        // Action button initialization.
        initButtonsLayout();
        initSynchronizeButton();

        reliefAnswersView.initMrectBanner();
    }

    // **************************************************************************************************
    // ***** view initialization
    // **************************************************************************************************

    private void initAnswers(String title, String subTitle, boolean grayScale) {
        // Relief answers view layout.
        reliefAnswersView = new HWMReliefAnswersView(getContext(), parentActivity, new HWMReliefAnswersView.HWMIReliefAnswersView() {
            @Override
            public void submitWrongAnswer(String category) {
                if (iGameOverview != null)
                    iGameOverview.submitWrongAnswer(set, category);
            }

            @Override
            public boolean hasAlreadyBuyRevelationWand() {
                // Delegates to the outer method, so a subclass override decides what the answers
                // view receives.
                return HWMGameOverviewRoundView.this.hasAlreadyBuyRevelationWand();
            }

            @Override
            public void didTapWandButton() {
                if (iGameOverview != null)
                    iGameOverview.showWandView(set);
            }
        });
        reliefAnswersView.setTitle(title.toUpperCase(), subTitle);
        // grayScale only controls whether the set's answers are filled in.
        if (grayScale)
            reliefAnswersView.addAnswers(set);
        // Height 0 with weight 1 makes the answers view take all vertical space left after the
        // fixed-height button row.
        addView(reliefAnswersView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private void initButtonsLayout() {
        HWMUserManager.getInstance().isPremium();

        // Action button initialization.
        buttonsLayout = new LinearLayout(getContext());
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Fixed 71 dp row with 8 dp top and 9 dp bottom padding; the buttons inside share the
        // width by weight.
        buttonsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (71 * dp)));
        buttonsLayout.setPadding(0, (int) (8 * dp), 0, (int) (9 * dp));
        addView(buttonsLayout);
    }

    private void initNextButton() {
        // The reveal button and spacer are added first, so Next sits on the right.
        initRevealAnswerButton();

        // Next button
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kNextButtonTitle).toUpperCase(), R.color.white);
        actionButton.setMainColor(R.color.HWMGameOveviewNextButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewNextButtonReliefBackgroundColor);
        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                if (iGameOverview != null)
                    iGameOverview.showNextRound();
            }
        });
        buttonsLayout.addView(actionButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void initPlayButton() {
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kPlayButtonTitle).toUpperCase(), R.color.white);
        actionButton.setMainColor(R.color.HWMGameOveviewPlayButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewPlayButtonReliefBackgroundColor);
        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Disabled on tap to block repeated startRound calls; the field is read at tap
                // time, and in the start layout the play button is the only one assigned.
                actionButton.setDisabled();
                if (iGameOverview != null)
                    iGameOverview.startRound(set);
            }
        });
        buttonsLayout.addView(actionButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void initPlayAgainButton() {
        initRevealAnswerButton();

        // Play again button
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kPlayAgainButtonTitle).toUpperCase(), R.color.white);
        actionButton.setMainColor(R.color.HWMGameOveviewPlayAgainButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewPlayAgainButtonReliefBackgroundColor);
        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Read at tap time; in the done layout the play-again button is the last one
                // assigned, so it is the one disabled.
                actionButton.setDisabled();
                if (iGameOverview != null)
                    iGameOverview.playAgain(false);
            }
        });
        buttonsLayout.addView(actionButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void initWaitButton() {
        initRevealAnswerButton();

        // Wait button
        actionButton = new HWMReliefButton(getContext());
        // No action is set, so this button only shows the waiting state; its title uses the relief
        // colour instead of white.
        actionButton.setTitle(getContext().getString(R.string.kWaitButtonTitle).toUpperCase(), R.color.HWMGameOveviewWaitButtonReliefBackgroundColor);
        actionButton.setMainColor(R.color.HWMGameOveviewWaitButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewWaitButtonReliefBackgroundColor);
        buttonsLayout.addView(actionButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void initSynchronizeButton() {
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kSynchronizeButtonTitle).toUpperCase(), R.color.white);
        actionButton.setMainColor(R.color.HWMGameOveviewPlayAgainButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewPlayAgainButtonReliefBackgroundColor);
        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Disabled before synchronizeSet so a second tap cannot start another sync; in
                // this layout it is the only button assigned.
                actionButton.setDisabled();
                if (iGameOverview != null)
                    iGameOverview.synchronizeSet(set);
            }
        });
        buttonsLayout.addView(actionButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void initRevealAnswerButton() {
        actionButton = new HWMReliefButton(getContext());
        actionButton.setTitle(getContext().getString(R.string.kRevealAnswerButtonTitle).toUpperCase(), R.color.white, 2);
        actionButton.setImageAndTitleCentered(R.drawable.hwmwandrewardvideo, (int) (35 * dp), (int)(10 * dp), (int)(90 * dp));
        actionButton.setMainColor(R.color.HWMGameOveviewRevealAnswerButtonBackgroundColor);
        actionButton.setReliefColor(R.color.HWMGameOveviewRevealAnswerButtonReliefBackgroundColor);
        // Captured in a final local because the callers reassign actionButton right after this, so
        // reading the field on tap would disable the other button instead.
        final HWMReliefButton revealButton = actionButton;
        actionButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                revealButton.setDisabled();
                if (iGameOverview != null)
                    iGameOverview.showWandView(set);
            }
        });
        buttonsLayout.addView(actionButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        // Invisible spacer between the two buttons.
        LinearLayout invisibleButton = new LinearLayout(getContext());
        // A 10 dp empty view keeps a gap between the reveal button and the next button, both
        // weighted 1.
        buttonsLayout.addView(invisibleButton, new LayoutParams((int)(10 * dp), LayoutParams.MATCH_PARENT));
    }

    // **************************************************************************************************
    // ***** action button animations
    // **************************************************************************************************

    private void displayBigNextButton() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ((LayoutParams)boringButton.getLayoutParams()).weight = 1 - interpolatedTime;
                ((LayoutParams)boringButton.getLayoutParams()).rightMargin = (int) (5 * (1 - interpolatedTime) * dp);

                ((LayoutParams)funnyButton.getLayoutParams()).weight = 1 - interpolatedTime;
                ((LayoutParams)funnyButton.getLayoutParams()).leftMargin = (int) (5 * (1 - interpolatedTime) * dp);
                ((LayoutParams)funnyButton.getLayoutParams()).rightMargin = (int) (5 * (1 - interpolatedTime) * dp);

                ((LayoutParams)actionButton.getLayoutParams()).weight = interpolatedTime;
                ((LayoutParams)actionButton.getLayoutParams()).leftMargin = (int) (5 * (1 - interpolatedTime) * dp);

                helpButton.getLayoutParams().width = (int) (40 * interpolatedTime * dp);
                ((LayoutParams)helpButton.getLayoutParams()).rightMargin = (int) (10 * interpolatedTime * dp);

                buttonsLayout.requestLayout();
            }
        };
        animation.setDuration(300);

        // Start the animation
        buttonsLayout.startAnimation(animation);
        actionButton.switchIconToMainTitle();
    }

    // ***** Methods to override
    public boolean hasAlreadyBuyRevelationWand() {
        // Default answer for the wand check that initAnswers passes to the answers view.
        return false;
    }
}
