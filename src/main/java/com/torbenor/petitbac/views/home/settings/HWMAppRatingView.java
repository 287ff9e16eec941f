/*
 * Builds a full-screen overlay that asks the player to rate the app and leads them through a short
 * series of screens, all built in code. The star screen comes first. A release on one of the first
 * three stars opens a list of complaints, and a release on the fourth or fifth opens a prompt that
 * hands off to the store through the home interface. Picking a complaint, or typing one, saves an
 * AppRating record through Parse and then shows a thank-you screen. Each draw method empties
 * mainRelativeLayout and rebuilds the whole tree, reassigning outsideContainerLayout, the card
 * that the slide animations move. A caller constructs the view, adds it, then calls show() to fade
 * it in and slide the card up.
 */
package com.torbenor.petitbac.views.home.settings;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.parse.ParseObject;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMRewardViewType;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMReliefButton;

import java.util.ArrayList;

/**
 * Overlay root: a vertical LinearLayout with a translucent backdrop whose single child,
 * mainRelativeLayout, holds whichever screen was drawn last. The host HWMIHome is used to hide the
 * soft keyboard, open the store and remove this view when it is finished.
 */
public class HWMAppRatingView extends LinearLayout {
    /**
     * Fade time in milliseconds for the whole overlay, used by show() and by the second step of
     * hideView().
     */
    private static final int ANIMATION_ALPHA_DURATION = 200;
    /**
     * Slide time in milliseconds for the card, used when showElements or preHideElements run
     * animated and by the first step of hideView().
     */
    private static final int ANIMATION_TRANSLATION_DURATION = 400;

    /**
     * Root of the current screen, replaced by every draw method.
     */
    private LinearLayout mainMainContainerLayout;
    /**
     * Card of the current screen: a darker rounded background with 5dp bottom padding. Every draw
     * replaces it, so show and hide animations move whichever card is on screen when they run.
     */
    private LinearLayout outsideContainerLayout;
    private RelativeLayout mainRelativeLayout;
    /**
     * Pixels per dp, set once in initView before any draw. addStars and addRow read this field,
     * and the draw methods read a local copy of the same value. Example: at density 2.0, 10 * dp
     * gives 20 pixels.
     */
    private float dp;
    /**
     * The five star views of the current star screen, left to right. The touch listener uses a
     * star's index in this list to decide how many stars to light.
     */
    private ArrayList<ImageView> starsArray = new ArrayList<>();
    /**
     * Shared by all five star listeners. It is set true on each press, cleared once the finger
     * leaves the pressed star, and checked on release, so a drag off the star does not count as a
     * choice.
     */
    private boolean canHandleEvents = true;
    private Context context;
    private HWMIHome iHome;
    /**
     * Text field of the free-text screen. Only drawOtherView sets it, and saveAppRatingWithIssue
     * reads it for the Else issue.
     */
    private EditText editText;
    private HWMRewardViewType rewardViewType;

    /**
     * Stores the context and host before initView, because the draw methods use both. After
     * construction the overlay is transparent and its card is already moved down, so show() is
     * needed to reveal it.
     */
    public HWMAppRatingView(Context context, HWMIHome home) {
        super(context);
        this.context = context;
        iHome = home;
        initView();
    }

    /* -------------------------------------------------------------------------------------------------------------------*/
    /* ---------------------------------------------------- Init View ----------------------------------------------------*/
    /* -------------------------------------------------------------------------------------------------------------------*/

    private void initView() {

        // Must be set before drawStarView runs below, since addStars pads the stars using this
        // field.
        dp = getResources().getDisplayMetrics().density;

        this.setOrientation(VERTICAL);
        // The overlay fills its parent in both directions.
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));

        // Returning true consumes every touch that reaches the backdrop. Taps outside the card
        // therefore do nothing and are not passed on to views behind the overlay.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Container for the screens. Each draw method empties it and adds a fresh tree.
        mainRelativeLayout = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mainRelativeLayout, params);

        // init true makes the first draw start hidden, ready for show().
        drawStarView(true);
    }

    /**
     * Draws the first screen: a card with a close button, a title and a row of five grey stars.
     * The card sits in a column whose top, middle and bottom bands weigh 0.3, 0.4 and 0.3, all
     * with height 0, so the card gets 40% of the height, e.g. 400 of 1000 pixels. With init true
     * the overlay turns transparent and the card moves out of place at once. With false, as when
     * returning from the questions screen, the new card shows in place with no animation.
     */
    private void drawStarView(Boolean init) {

        // Drops whichever screen was showing, so only this one is left in the tree.
        mainRelativeLayout.removeAllViews();

        float dp = getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(VERTICAL);
        // Height 0 with weight 1 lets the column take all the space in mainMainContainerLayout.
        // The 10dp side padding keeps the card off the screen edges.
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        containerLayout.setLayoutParams(containerLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        mainMainContainerLayout.addView(containerLayout);

        // TOP
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f);
        topLayout.setLayoutParams(topLayoutParams);
        containerLayout.addView(topLayout);

        // MIDDLE
        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams outsideContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f);
        outsideContainerLayout.setLayoutParams(outsideContainerLayoutParams);
        // The 5dp bottom padding leaves a strip of this darker background visible below the inner
        // card, giving the card a raised bottom edge.
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 10);

        // BOTTOM
        LinearLayout bottomLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        containerLayout.addView(bottomLayout);


        // Inner card in the main colour. It fills the outer card except for the 5dp bottom strip,
        // and its rows share its height by weight.
        LinearLayout innerContainerLayout = new LinearLayout(context);
        innerContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams innerContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        innerContainerLayout.setLayoutParams(innerContainerLayoutParams);
        outsideContainerLayout.addView(innerContainerLayout);
        HWMUtility.setRoundedBackground(context, innerContainerLayout, R.color.HWMMainColor, 10);
        innerContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (10 * dp));


        // Top row: a blank 0.85 share on the left pushes the close button into the right 0.15 of
        // the width.
        LinearLayout firstLayout = new LinearLayout(context);
        firstLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.2f);
        firstLayout.setLayoutParams(firstLayoutParams);
        innerContainerLayout.addView(firstLayout);

        LinearLayout firstLeftBlankLayout = new LinearLayout(context);
        firstLeftBlankLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.85f));
        firstLayout.addView(firstLeftBlankLayout);

        Button closeButton = new Button(context);
        closeButton.setSoundEffectsEnabled(false);
        Typeface typeface = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
        closeButton.setTypeface(typeface);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding(0, (int) (0 * dp), 0, 0);
        closeButton.setTextSize(30);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText(R.string.fa_times);
        // Disabling the button first stops a second tap from starting another hide sequence while
        // the card slides away. Closing from this screen saves nothing.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                hideView();
            }
        });
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f));
        firstLayout.addView(closeButton);

        HWMAutoResizeTextView textView = new HWMAutoResizeTextView(context);
        textView.setTextSize(28);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        typeface = HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf");
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.kAppRatingTitle1);
        textView.setPadding((int) (20 * dp), 0, (int) (20 * dp), 0);
        // The close row (0.2), title (0.4) and star row (0.4) add up to 1. A 300 pixel inner card,
        // minus its 10dp bottom padding, therefore splits 20/40/40 percent.
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f);
        innerContainerLayout.addView(textView, textViewLayoutParams);

        LinearLayout linearLayoutStars = new LinearLayout(context);
        linearLayoutStars.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutStarsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f);
        // 50dp margins on both sides narrow the star row, so each of the five equal stars is
        // narrower than a fifth of the card.
        linearLayoutStarsLayoutParams.setMargins((int) (50 * dp), 0, (int) (50 * dp), 0);
        innerContainerLayout.addView(linearLayoutStars, linearLayoutStarsLayoutParams);

        // 0 lit stars: every star starts grey.
        addStars(linearLayoutStars, 0);

        // Only the first draw hides anything. A redraw from the questions screen keeps the
        // overlay's current alpha.
        if (init) {
            this.setAlpha(0);
            // Duration 0 with fill-after moves the card down by twice its own height at once and
            // keeps it there until showElements slides it back.
            preHideElements(false);
        }
    }

    /**
     * Draws the complaint screen reached from one to three stars: a close button, a title and four
     * option rows built by addRow. The card takes the middle 0.6 of the height, between two 0.2
     * blank bands. Inside the card, the close row weighs 0.1 and the title and each option weigh
     * 0.15, 0.85 in total. Height is shared in proportion, so each option gets 0.15 / 0.85, about
     * 17.6%.
     */
    private void drawQuestionsView() {

        mainRelativeLayout.removeAllViews();

        float dp = getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        containerLayout.setLayoutParams(containerLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        mainMainContainerLayout.addView(containerLayout);

        // TOP
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.2f);
        topLayout.setLayoutParams(topLayoutParams);
        containerLayout.addView(topLayout);

        // MIDDLE
        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams outsideContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f);
        outsideContainerLayout.setLayoutParams(outsideContainerLayoutParams);
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 10);

        // BOTTOM
        LinearLayout bottomLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.2f);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        containerLayout.addView(bottomLayout);


        LinearLayout innerContainerLayout = new LinearLayout(context);
        innerContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams innerContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        innerContainerLayout.setLayoutParams(innerContainerLayoutParams);
        outsideContainerLayout.addView(innerContainerLayout);
        HWMUtility.setRoundedBackground(context, innerContainerLayout, R.color.HWMMainColor, 10);
        innerContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (10 * dp));


        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.1f);
        titleLayout.setLayoutParams(titleLayoutParams);
        innerContainerLayout.addView(titleLayout);

        LinearLayout titleLayoutLeftBlankLayout = new LinearLayout(context);
        titleLayoutLeftBlankLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.85f));
        titleLayout.addView(titleLayoutLeftBlankLayout);

        Button closeButton = new Button(context);
        closeButton.setSoundEffectsEnabled(false);
        Typeface typeface = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
        closeButton.setTypeface(typeface);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding(0, (0), 0, 0);
        closeButton.setTextSize(30);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText(R.string.fa_times);
        // Goes back to the star screen instead of closing. drawStarView(false) rebuilds it without
        // hiding, so the new card appears at once with every star grey.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                drawStarView(false);
            }
        });
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f));
        titleLayout.addView(closeButton);

        HWMAutoResizeTextView title = new HWMAutoResizeTextView(context);
        title.setTextSize(28);
        title.setTextColor(ContextCompat.getColor(context, R.color.white));
        typeface = HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf");
        title.setTypeface(typeface);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.kAppRatingTitle2);
        title.setPadding((int) (20 * dp), 0, (int) (20 * dp), 0);
        LinearLayout.LayoutParams titleLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.15f);
        innerContainerLayout.addView(title, titleLayoutParams1);

        // The string ids double as keys: addRow compares them to decide which issue to save or
        // whether to open the free-text screen.
        addRow(innerContainerLayout, R.string.kAppRatingOption1);
        addRow(innerContainerLayout, R.string.kAppRatingOption2);
        addRow(innerContainerLayout, R.string.kAppRatingOption3);
        addRow(innerContainerLayout, R.string.kAppRatingOption4);
    }

    /**
     * Draws the closing screen, shown after a complaint is saved: a close button above a thank-you
     * title. It uses the same 0.3/0.4/0.3 column as the star screen. Inside the card, the close
     * row weighs 0.2, the title 0.7 and a blank band 0.1, adding up to 1. The only way out is the
     * close button, which runs the full hide sequence.
     */
    private void drawThankYouView() {
        mainRelativeLayout.removeAllViews();

        float dp = getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        containerLayout.setLayoutParams(containerLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        mainMainContainerLayout.addView(containerLayout);

        // TOP
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f);
        topLayout.setLayoutParams(topLayoutParams);
        containerLayout.addView(topLayout);

        // MIDDLE
        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams outsideContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f);
        outsideContainerLayout.setLayoutParams(outsideContainerLayoutParams);
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 10);

        // BOTTOM
        LinearLayout bottomLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        containerLayout.addView(bottomLayout);


        LinearLayout innerContainerLayout = new LinearLayout(context);
        innerContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams innerContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        innerContainerLayout.setLayoutParams(innerContainerLayoutParams);
        outsideContainerLayout.addView(innerContainerLayout);
        HWMUtility.setRoundedBackground(context, innerContainerLayout, R.color.HWMMainColor, 10);
        innerContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (10 * dp));


        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.2f);
        titleLayout.setLayoutParams(titleLayoutParams);
        innerContainerLayout.addView(titleLayout);

        LinearLayout titleLayoutLeftBlankLayout = new LinearLayout(context);
        titleLayoutLeftBlankLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.85f));
        titleLayout.addView(titleLayoutLeftBlankLayout);

        Button closeButton = new Button(context);
        closeButton.setSoundEffectsEnabled(false);
        Typeface typeface = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
        closeButton.setTypeface(typeface);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding(0, (0), 0, 0);
        closeButton.setTextSize(30);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText(R.string.fa_times);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.setEnabled(false);
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                hideView();
            }
        });
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f));
        titleLayout.addView(closeButton);

        HWMAutoResizeTextView title = new HWMAutoResizeTextView(context);
        title.setTextSize(28);
        title.setTextColor(ContextCompat.getColor(context, R.color.white));
        typeface = HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf");
        title.setTypeface(typeface);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.kAppRatingTitle3);
        title.setPadding((int) (20 * dp), 0, (int) (20 * dp), 0);

        LinearLayout.LayoutParams titleLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.7f);
        innerContainerLayout.addView(title, titleLayoutParams1);

        // Empty band that keeps the title off the bottom edge of the card.
        LinearLayout bottomSeparator = new LinearLayout(context);
        LinearLayout.LayoutParams bottomSeparatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.1f);
        bottomSeparator.setLayoutParams(bottomSeparatorParams);
        innerContainerLayout.addView(bottomSeparator);
    }

    /**
     * Draws the free-text screen for the fourth option. The card takes 0.9 of the height, between
     * two 0.05 bands. Rows mix fixed heights (40dp for the close row and for the title, 50dp for
     * the send button) with weighted ones. The two 0.05 separators and the 0.6 text box share
     * whatever the fixed rows leave, so the box gets 0.6 / 0.7, about 86% of it.
     */
    private void drawOtherView() {
        mainRelativeLayout.removeAllViews();

        float dp = getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        containerLayout.setLayoutParams(containerLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        mainMainContainerLayout.addView(containerLayout);

        // TOP
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.05f);
        topLayout.setLayoutParams(topLayoutParams);
        containerLayout.addView(topLayout);

        // MIDDLE
        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams outsideContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.9f);
        outsideContainerLayout.setLayoutParams(outsideContainerLayoutParams);
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 10);

        // BOTTOM
        LinearLayout bottomLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.05f);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        containerLayout.addView(bottomLayout);


        LinearLayout innerContainerLayout = new LinearLayout(context);
        innerContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams innerContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        innerContainerLayout.setLayoutParams(innerContainerLayoutParams);
        outsideContainerLayout.addView(innerContainerLayout);
        HWMUtility.setRoundedBackground(context, innerContainerLayout, R.color.HWMMainColor, 10);
        // Unlike the star and question screens, this card has 20dp side padding, so the text box
        // and button are inset from its edges.
        innerContainerLayout.setPadding((int) (20 * dp), (int) (0 * dp), (int) (20 * dp), (int) (10 * dp));


        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * dp));
        titleLayout.setLayoutParams(titleLayoutParams);
        innerContainerLayout.addView(titleLayout);

        LinearLayout titleLayoutLeftBlankLayout = new LinearLayout(context);
        titleLayoutLeftBlankLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.85f));
        titleLayout.addView(titleLayoutLeftBlankLayout);

        Button closeButton = new Button(context);
        closeButton.setSoundEffectsEnabled(false);
        Typeface typeface = HWMFontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
        closeButton.setTypeface(typeface);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setPadding(0, (int) (0 * dp), (int) (-20 * dp), 0);
        closeButton.setTextSize(30);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText(R.string.fa_times);
        // Hides the keyboard the text field may have opened and rebuilds the questions screen. Any
        // typed text is lost with the old tree, and nothing is saved.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                iHome.hideSoftKeyboard();
                drawQuestionsView();
            }
        });
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.15f));
        titleLayout.addView(closeButton);

        HWMAutoResizeTextView title = new HWMAutoResizeTextView(context);
        title.setTextSize(28);
        title.setTextColor(ContextCompat.getColor(context, R.color.white));
        typeface = HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf");
        title.setTypeface(typeface);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.kAppRatingTitle4);
        LinearLayout.LayoutParams titleLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * dp));
        innerContainerLayout.addView(title, titleLayoutParams1);

        LinearLayout separatorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.05f);
        separatorLayout.setLayoutParams(separatorLayoutParams);
        innerContainerLayout.addView(separatorLayout);

        LinearLayout editTextLayout = new LinearLayout(context);
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f);
        editTextLayout.setPadding((int) (20 * dp), (int) (5 * dp), (int) (20 * dp), (int) (5 * dp));
        editTextLayout.setLayoutParams(editTextLayoutParams);
        innerContainerLayout.addView(editTextLayout);
        HWMUtility.setRoundedBackground(context, editTextLayout, R.color.white, 10);

        // Kept in a field so the send action, and saveAppRatingWithIssue after it, can read the
        // text after this method returns.
        editText = new EditText(context);
        editText.setHint(R.string.kAppRatingOtherPlaceholder);
        editText.setGravity(Gravity.TOP);
        editText.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams editTextLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editTextLayout.addView(editText, editTextLayoutParams2);

        LinearLayout separatorLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams separatorLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.05f);
        separatorLayout2.setLayoutParams(separatorLayoutParams2);
        innerContainerLayout.addView(separatorLayout2);

        HWMReliefButton reliefButton = new HWMReliefButton(context);
        reliefButton.setTitle(R.string.kSend, R.color.white);
        reliefButton.setMainColor(R.color.HWMSendButtonColor);
        reliefButton.setReliefColor(R.color.HWMSendButtonReliefColor);
        // Order matters: saveAppRatingWithIssue reads editText and stores it as Description for
        // the Else issue before drawThankYouView removes this screen.
        reliefButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                iHome.hideSoftKeyboard();
                saveAppRatingWithIssue("Else");
                drawThankYouView();
            }
        });

        innerContainerLayout.addView(reliefButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * dp)));
    }

    /**
     * Draws the screen reached from four or five stars: a title and a button that leaves for the
     * store. It has no close button, so the button is the only control on the card, and the
     * backdrop consumes other taps. The column matches the thank-you screen. Inside the card, the
     * title weighs 0.7, a gap 0.05, and the button has a fixed 50dp height.
     */
    private void drawRateOnPlayStoreView() {
        mainRelativeLayout.removeAllViews();

        float dp = getResources().getDisplayMetrics().density;

        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        containerLayout.setLayoutParams(containerLayoutParams);
        containerLayout.setPadding((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
        mainMainContainerLayout.addView(containerLayout);

        // TOP
        LinearLayout topLayout = new LinearLayout(context);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f);
        topLayout.setLayoutParams(topLayoutParams);
        containerLayout.addView(topLayout);

        // MIDDLE
        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams outsideContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f);
        outsideContainerLayout.setLayoutParams(outsideContainerLayoutParams);
        outsideContainerLayout.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
        containerLayout.addView(outsideContainerLayout);
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 10);

        // BOTTOM
        LinearLayout bottomLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        containerLayout.addView(bottomLayout);


        LinearLayout innerContainerLayout = new LinearLayout(context);
        innerContainerLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams innerContainerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        innerContainerLayout.setLayoutParams(innerContainerLayoutParams);
        outsideContainerLayout.addView(innerContainerLayout);
        HWMUtility.setRoundedBackground(context, innerContainerLayout, R.color.HWMMainColor, 10);
        innerContainerLayout.setPadding((int) (20 * dp), (int) (0 * dp), (int) (20 * dp), (int) (10 * dp));

        HWMAutoResizeTextView title = new HWMAutoResizeTextView(context);
        title.setTextSize(28);
        title.setTextColor(ContextCompat.getColor(context, R.color.white));
        Typeface typeface = HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf");
        title.setTypeface(typeface);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.kAppRatingTitle5);
        LinearLayout.LayoutParams titleLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.7f);
        innerContainerLayout.addView(title, titleLayoutParams1);

        LinearLayout separatorLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams separatorLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.05f);
        separatorLayout2.setLayoutParams(separatorLayoutParams2);
        innerContainerLayout.addView(separatorLayout2);

        HWMReliefButton reliefButton = new HWMReliefButton(context);
        reliefButton.setTitle(R.string.kAppRatingRate, R.color.white);
        reliefButton.setMainColor(R.color.HWMSendButtonColor);
        reliefButton.setReliefColor(R.color.HWMSendButtonReliefColor);
        // Removes the overlay at once, with no slide, no fade and no record saved, then asks the
        // host to open the store.
        reliefButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                iHome.removeAppRatingView();
                iHome.openPlayStore();
            }
        });

        innerContainerLayout.addView(reliefButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * dp)));


    }

    /**
     * Fills the given row with five equal-width stars (weight 1 each) and records them in
     * starsArray. color is the number of stars drawn yellow: stars with an index below it are lit,
     * so color 3 lights the first three. Stars at index 3 and 4, the fourth and fifth, lead to the
     * store screen. The first three lead to the questions screen.
     */
    private void addStars(LinearLayout linearLayoutStars, int color) {
        // Without this clear, get(0) to get(4) in the touch listener would return the stars of an
        // earlier draw instead of the ones now on screen.
        starsArray.clear();
        for (int i = 0; i < 5; i++) {
            ImageView imageView = new ImageView(context);
            LayoutParams imageViewLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setPadding((int) (0 * dp), (int) (5 * dp), (int) (5 * dp), (int) (10 * dp));
            if (i < color) {
                imageView.setImageResource(R.drawable.hwmstarratingyellow);
            } else {
                imageView.setImageResource(R.drawable.hwmstarratinggrey);
            }

            starsArray.add(imageView);
            initTouchListener(imageView, i >= 3);
            linearLayoutStars.addView(imageView);
        }
    }

    /**
     * Adds one option button with weight 0.15, labelled with the given string id. The same id
     * decides the click: option 4 opens the free-text screen without saving. Options 1 to 3 save
     * their issue key and then show the thank-you screen.
     */
    private void addRow(LinearLayout innerContainerLayout, final int text) {
        Button button = new Button(context);
        button.setSoundEffectsEnabled(false);
        // With no transformation, the label shows exactly as written in the string resource.
        button.setTransformationMethod(null);
        Typeface typeface = HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf");
        button.setTypeface(typeface);
        // Fixed label colour set as red, green and blue components.
        button.setTextColor(Color.rgb(22, 79, 134));
        button.setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
        button.setTextSize(20);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                if (text == R.string.kAppRatingOption4) {
                    drawOtherView();
                } else {
                    if (text == R.string.kAppRatingOption1) {
                        saveAppRatingWithIssue("NotEnoughLists");
                    } else if (text == R.string.kAppRatingOption2) {
                        saveAppRatingWithIssue("IncompleteLists");
                    } else if (text == R.string.kAppRatingOption3) {
                        saveAppRatingWithIssue("TooManyBugs");
                    }
                    drawThankYouView();
                }
            }
        });
        innerContainerLayout.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.15f));
    }


    /* -------------------------------------------------------------------------------------------------------------------*/
    /* ----------------------------------------------- Touches methods ---------------------------------------------------*/
    /* -------------------------------------------------------------------------------------------------------------------*/

    private void initTouchListener(View view, final Boolean sendToStore) {
        // Handles press, drag and release on one star by hand instead of with a click listener.
        // Stars light up on press, but the choice is taken only on release. sendToStore picks the
        // screen drawn after a valid release.
        view.setOnTouchListener(new View.OnTouchListener() {

            // Bounds of this star at press time, in its parent row's coordinates. Each star's
            // listener keeps its own.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Other actions, such as ACTION_CANCEL, match no case and only return true.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                        // getLeft and getTop are in the parent row's coordinates, while event
                        // coordinates are relative to the star, so later checks add getLeft and
                        // getTop to compare in the same space. Example: a star at left 100 and
                        // width 60 gives a rect from 100 to 160, and a touch at x 30 maps to 130,
                        // which is inside.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        // Greys all five stars, then lights stars 0 through the pressed index.
                        // Pressing the third star (index 2) lights three.
                        for (int i = 0; i < 5; i++) {
                            ImageView imageView = starsArray.get(i);
                            imageView.setImageResource(R.drawable.hwmstarratinggrey);
                        }
                        int ind = starsArray.indexOf(v);
                        for (int i = 0; i < ind + 1; i++) {
                            ImageView imageView = starsArray.get(i);
                            imageView.setImageResource(R.drawable.hwmstarratingyellow);
                        }
                        // Reset on each press, because the flag is shared by all stars and an
                        // earlier drag may have cleared it.
                        canHandleEvents = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once the finger leaves the pressed star, the flag stays false for the
                        // rest of the gesture, even if the finger comes back, so the release is
                        // ignored. The lit stars stay as they are.
                        if (canHandleEvents && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            canHandleEvents = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Both checks are needed: the flag covers a drag out and back in, and the
                        // rect covers a release outside the star with no move event before it.
                        if (canHandleEvents)
                            if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                // Stars 4 and 5 lead to the store prompt, stars 1 to 3 to the
                                // complaint list. Either way the star screen is replaced.
                                if (sendToStore) {
                                    drawRateOnPlayStoreView();
                                } else {
                                    drawQuestionsView();
                                }
                            }
                        break;
                }
                // Consuming every event keeps MOVE and UP events coming to this star after the
                // press.
                return true;
            }
        });
    }

    /* -------------------------------------------------------------------------------------------------------------------*/
    /* ---------------------------------------------------- Upload methods ---------------------------------------------------*/
    /* -------------------------------------------------------------------------------------------------------------------*/

    private void saveAppRatingWithIssue(String issue) {
        // Saves one AppRating record through Parse with the issue key, the user, their language,
        // the OS type and a device summary. With no current user nothing is saved, and the caller
        // still shows its next screen.
        HWMUser huntingUser = HWMUser.getParseCurrentUser();
        if (huntingUser == null) {
            return;
        }
        // Stays empty if the package lookup below throws. The record is still saved, with an empty
        // userDetails.
        String userDetails = "";
        try {
            // Looks up this app's own package info, once for versionName and once for versionCode.
            // The result reads "UserId: <id>, Version: <name>, Build: <code>, Device: <name>,
            // sdkVersion: <int>".
            userDetails = "UserId: " + huntingUser.getObjectId() + ", Version: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + ", Build: " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ", Device: " + HWMUtility.getDeviceName() + ", sdkVersion: " + String.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ParseObject appRatingObject = new ParseObject("AppRating");
        appRatingObject.put("user", huntingUser);
        appRatingObject.put("issue", issue);
        // Copied as returned from the user's own "language" field.
        String languageId = huntingUser.getString("language");
        appRatingObject.put("language", languageId);
        appRatingObject.put("osType", "android");
        appRatingObject.put("userDetails", userDetails);
        // Only the free-text path adds Description. It relies on editText having been created by
        // drawOtherView.
        if (issue.equals("Else")) {
            appRatingObject.put("Description", editText.getText().toString());
        }
        // No callback is passed, so the screens move on without waiting for the save to finish.
        appRatingObject.saveInBackground();
    }


    /* -------------------------------------------------------------------------------------------------------------------*/
    /* -------------------------------------------------- Show / Hide methods ------------------------------------------------*/
    /* -------------------------------------------------------------------------------------------------------------------*/

    public void show() {
        // Entry point after construction. Fades the transparent overlay to alpha 1 over 200 ms,
        // then, when the fade ends, slides the card up from twice its height over 400 ms, so the
        // full reveal takes about 600 ms.
        ViewPropertyAnimator animator = animate().alpha(1).setDuration(ANIMATION_ALPHA_DURATION);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The card moves only after the fade ends, so the backdrop is fully shown before
                // the card arrives.
                showElements(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Slides the card from twice its own height below its place back to its place. animated false
     * makes the duration 0, and fill-after keeps the final position once the animation ends.
     */
    private void showElements(Boolean animated) {
        int duration = (animated) ? ANIMATION_TRANSLATION_DURATION : 0;
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 2.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        outsideContainerLayout.startAnimation(animation);
    }

    /**
     * Reverse of showElements: moves the card from its place to twice its own height below, and
     * fill-after holds it there. A 400 pixel card ends 800 pixels lower. It is only called
     * unanimated, from the first draw.
     */
    private void preHideElements(Boolean animated) {
        int duration = (animated) ? ANIMATION_TRANSLATION_DURATION : 0;
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 2.0f);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        outsideContainerLayout.startAnimation(animation);
    }

    /**
     * Runs the exit in two chained steps. The card slides down by the overlay's full height over
     * 400 ms, then the whole overlay fades to 0 over 200 ms. The host removes the view only when
     * the fade ends. Called from the close buttons of the star and thank-you screens.
     */
    private void hideView() {
        // Moving by the overlay's own height carries the card past the overlay's bottom edge: 1000
        // pixels for a 1000 pixel tall overlay.
        ViewPropertyAnimator animator = outsideContainerLayout.animate().translationY(this.getHeight()).setDuration(ANIMATION_TRANSLATION_DURATION);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // HWMAppRatingView.this is needed because, inside the listener, plain this is the
                // anonymous listener.
                ViewPropertyAnimator animator1 = HWMAppRatingView.this.animate().alpha(0).setDuration(ANIMATION_ALPHA_DURATION);
                animator1.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal waits for the fade to end, so the overlay never disappears
                        // partway through the fade.
                        iHome.removeAppRatingView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
