/*
 * Shows a full-screen daily bonus overlay and pays out the day's coins with an animation.
 * showIfNeeded checks a preference flag keyed by the server date, fetches the server date and, if
 * today is still unclaimed, builds the top bar and the reward panel on the UI thread, then fades
 * the view in and slides the panel up. The streak of consecutive earlier days read from
 * preferences picks which of the five day slots pays out and how many coins it gives. Collecting,
 * either once or with the ×3 multiplier after the home's rewarded video, flies coin images to the
 * coin counter and credits each one. It then saves today's flag, hides the panel and asks the home
 * to remove the view.
 */
package com.torbenor.petitbac.views.home.home;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMServerManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMBackgroundRewardView;
import com.torbenor.petitbac.views.common.HWMReliefButton;
import com.unity3d.services.core.misc.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HWMDailyRewardView extends LinearLayout
{
    /**
     * Screen density, used to convert the dp sizes below to pixels; set in initView before any
     * layout code runs.
     */
    private float dp;
    private Context context;
    /**
     * Prefix of the per-day preference keys; the full key is this prefix, "_" and the server date
     * formatted with the pattern dd_MM_yyyy, so each calendar day has its own flag.
     */
    private static final String DAILY_REWARD_COLLECTED_KEY = "dailyRewardCollectedKey";
    /**
     * Milliseconds for the panel slide in and out; the alpha duration below is the whole view's
     * fade.
     */
    private static final int ANIMATION_TRANSLATION_DURATION = 400;
    private static final int ANIMATION_ALPHA_DURATION = 200;


    private HWMIHome iHome;

    private LinearLayout mainMainContainerLayout;
    private HWMReliefButton collectButton;
    private HWMReliefButton tripleCollectButton;
    private HWMReliefButton closeButton;
    /**
     * Payout multiplier, 1 for the plain collect button and 3 for the video button; it is read
     * later by collectDailyReward, so it must be set before that call.
     */
    private int ratioCollect;
    private LinearLayout dailyRewardContainerLayout;
    /**
     * Day slot views in index order 0 to 4, so the streak count from getPreviousRewardCollected
     * can be used directly as an index into this list.
     */
    private List<HWMDailyRewardDayView> dailyRewardDayViews = new ArrayList<>();
    private LinearLayout outsideContainerLayout;
    private LinearLayout nextBonusContainerLayout;
    private TextView giftTextView;
    private HWMAutoResizeTextView rewardAvailableTextView;
    /**
     * Root child that holds the top bar and the panel and also serves as the free-positioned layer
     * the flying coin images are added to and removed from.
     */
    private RelativeLayout mainRelativeLayout;
    /**
     * Time the last coin sound played, used to throttle sounds while many coins land in quick
     * succession; null until the first coin lands.
     */
    private Date lastSoundDate;
    private ImageView fightGemsCounterImageView;
    private TextView fightGemsCounterTextView;
    /**
     * The coin counter icon's on-screen position is the destination of every flying coin in
     * coinAnimation.
     */
    private ImageView fightCoinsCounterImageView;
    private TextView fightCoinsCounterTextView;
    /**
     * Set once the layout has been queued for building; it is never reset, so this instance builds
     * its content at most once.
     */
    private boolean isShown = false;

    /**
     * Only the empty root is built here; the top bar and panel are built later by showIfNeeded,
     * once the server date confirms today's bonus is unclaimed.
     */
    public HWMDailyRewardView(Context context, HWMIHome iHome)
    {
        super(context);
        this.context = context;
        this.iHome = iHome;
        initView();
    }


    /**
     * Makes the view a full-screen translucent black layer with a single RelativeLayout child.
     */
    private void initView()
    {
        this.dp = getResources().getDisplayMetrics().density;
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setPadding((int)(0 * dp), (int)(0 * dp), (int)(0 * dp), (int)(0 * dp));
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));
        // Returning true consumes every touch, so taps on the dimmed area never reach the home
        // screen views underneath the overlay.
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                return true;
            }
        });

        mainRelativeLayout = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mainRelativeLayout, params);
    }


    /**
     * Builds a 50dp bar with the gems counter at the left, a weighted spacer and the coins counter
     * at the right, each an icon with its number drawn over it.
     */
    private void initTopBar()
    {
        float dpM = getResources().getDisplayMetrics().density;
        mainMainContainerLayout = new LinearLayout(getContext());
        mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainRelativeLayout.addView(mainMainContainerLayout, lParams);

        LinearLayout topBarLayout = new LinearLayout(getContext());
        topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        topBarLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams topbarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * dpM));
        mainMainContainerLayout.addView(topBarLayout, topbarLayoutParams);

        RelativeLayout fightGemsCounterContainerLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams fightGemsCounterContainerLayoutparams = new LinearLayout.LayoutParams((int) (90 * dpM), LinearLayout.LayoutParams.MATCH_PARENT);
        fightGemsCounterContainerLayoutparams.setMargins((int)(10 * dpM), 0, 0, 0);
        topBarLayout.addView(fightGemsCounterContainerLayout, fightGemsCounterContainerLayoutparams);

        fightGemsCounterImageView = new ImageView(getContext());
        fightGemsCounterImageView.setImageResource(R.drawable.icrevelationscounter);
        RelativeLayout.LayoutParams hlev = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        hlev.setMargins(0, (int)(5 * dpM), 0, (int)(1 * dpM));
        fightGemsCounterContainerLayout.addView(fightGemsCounterImageView, hlev);

        fightGemsCounterTextView = new TextView(getContext());
        // The counter text is read once here; the coins text is refreshed per landed coin in
        // coinAnimation, the gems text is not updated again.
        fightGemsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightGems()));
        fightGemsCounterTextView.setTextSize(15);
        fightGemsCounterTextView.setPadding((int)(18 * dpM), 0, 0, 0);
        fightGemsCounterTextView.setGravity(Gravity.CENTER);
        fightGemsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        fightGemsCounterTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        RelativeLayout.LayoutParams hlls = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        hlls.bottomMargin = (int) (2 * dpM);
        fightGemsCounterContainerLayout.addView(fightGemsCounterTextView, hlls);


        // Zero width with weight 1 makes this empty layout take all space between the two 90dp
        // counters, pushing the coins counter to the right edge.
        LinearLayout labelContainerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams labelContainerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        labelContainerLayoutParams.weight = 1;
        topBarLayout.addView(labelContainerLayout, labelContainerLayoutParams);

        RelativeLayout fightCoinsCounterContainerLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams fightCoinsCounterContainerLayoutparams = new LinearLayout.LayoutParams((int) (90 * dpM), LinearLayout.LayoutParams.MATCH_PARENT);
        fightCoinsCounterContainerLayoutparams.setMargins(0, 0, (int)(10 * dpM), 0);
        topBarLayout.addView(fightCoinsCounterContainerLayout, fightCoinsCounterContainerLayoutparams);

        fightCoinsCounterImageView = new ImageView(getContext());
        fightCoinsCounterImageView.setImageResource(R.drawable.iccoinscounter);
        RelativeLayout.LayoutParams fightCoinsCounterImageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fightCoinsCounterImageViewLayoutParams.setMargins(0, (int)(5 * dpM), 0, (int)(dpM));
        fightCoinsCounterContainerLayout.addView(fightCoinsCounterImageView, fightCoinsCounterImageViewLayoutParams);

        // This text view is rewritten with the user's current coin total each time a flying coin
        // arrives.
        fightCoinsCounterTextView = new TextView(getContext());
        fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
        fightCoinsCounterTextView.setTextSize(15);
        fightCoinsCounterTextView.setPadding((int)(18 * dpM), 0, 0, 0);
        fightCoinsCounterTextView.setGravity(Gravity.CENTER);
        fightCoinsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        fightCoinsCounterTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
        RelativeLayout.LayoutParams fightCoinsCounterTextviewlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fightCoinsCounterTextviewlayoutParams.bottomMargin = (int) (2 * dpM);
        fightCoinsCounterContainerLayout.addView(fightCoinsCounterTextView, fightCoinsCounterTextviewlayoutParams);

    }


    /**
     * Builds the bonus panel and picks its content from canCollectDailyReward: gift icon,
     * "available" label and collect plus ×3 buttons when unclaimed, otherwise a "next bonus" label
     * and a single close button. It depends on initTopBar having created mainMainContainerLayout
     * first.
     */
    private void initDailyRewardView()
    {
        // Below the top bar this column splits leftover height 0.4 above and 0.6 below the fixed
        // 350dp panel, so the panel sits a little above the vertical centre.
        LinearLayout invisibleRulesLayout = new LinearLayout(context);
        invisibleRulesLayout.setOrientation(LinearLayout.VERTICAL);
        invisibleRulesLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        invisibleRulesLayout.setPadding((int)(10 * dp), (int)(0 * dp), (int)(10 * dp), (int)(0 * dp));
        this.mainMainContainerLayout.addView(invisibleRulesLayout);

        LinearLayout topInvisibleRulesLayout = new LinearLayout(context);
        topInvisibleRulesLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f));
        invisibleRulesLayout.addView(topInvisibleRulesLayout);

        outsideContainerLayout = new LinearLayout(context);
        outsideContainerLayout.setOrientation(LinearLayout.VERTICAL);
        // The panel has a fixed height with no weight, so only the two spacers share the remaining
        // space.
        outsideContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(350 * dp)));
        outsideContainerLayout.setPadding((int)(0 * dp), (int)(0 * dp), (int)(0 * dp), (int)(5 * dp));
        HWMUtility.setRoundedBackground(context, outsideContainerLayout, R.color.HWMMainDarkColor, 10);
        invisibleRulesLayout.addView(outsideContainerLayout);



        LinearLayout bottomInvisibleRulesLayout = new LinearLayout(context);
        bottomInvisibleRulesLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f));
        invisibleRulesLayout.addView(bottomInvisibleRulesLayout);

        RelativeLayout mainContainerLayout = new RelativeLayout(context);
        mainContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        HWMUtility.setRoundedBackground(context, mainContainerLayout, R.color.HWMMainColor, 10);
        outsideContainerLayout.addView(mainContainerLayout);

        // The decorative background fills the panel behind the content; the same match-parent
        // params are reused for contentLayout so both cover the same area, the content drawn on
        // top.
        HWMBackgroundRewardView backgroundRewardView = new HWMBackgroundRewardView(context, getResources().getColor(R.color.HWMMainDarkColor05));
        RelativeLayout.LayoutParams backgroundRewardViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundRewardViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        mainContainerLayout.addView(backgroundRewardView, backgroundRewardViewLayoutParams);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        mainContainerLayout.addView(contentLayout, backgroundRewardViewLayoutParams);

        int mu = 5;

        HWMAutoResizeTextView titleLabelTextView = new HWMAutoResizeTextView(context);
        titleLabelTextView.setMaxLines(1);
        titleLabelTextView.setMinTextSize(30);
        titleLabelTextView.setSingleLine();
        titleLabelTextView.setTextSize(40);
        titleLabelTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleLabelTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoUltra.otf"));
        titleLabelTextView.setGravity(Gravity.CENTER);
        titleLabelTextView.setText(getResources().getString(R.string.kDailyBonusTitle).toUpperCase());
        LinearLayout.LayoutParams titleLabelTextViewParam = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * dp), mu, mu, mu, 0);
        contentLayout.addView(titleLabelTextView, titleLabelTextViewParam);

        HWMAutoResizeTextView descriptionLabelTextView = new HWMAutoResizeTextView(context);
        descriptionLabelTextView.setMaxLines(1);
        descriptionLabelTextView.setMinTextSize(9);
        descriptionLabelTextView.setSingleLine();
        descriptionLabelTextView.setTextSize(14);
        descriptionLabelTextView.setTextColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor40));
        descriptionLabelTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
        descriptionLabelTextView.setGravity(Gravity.CENTER);
        descriptionLabelTextView.setText(R.string.kDailyBonusDescription);
        LinearLayout.LayoutParams descriptionLabelTextViewParam = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(22 * dp), mu, 0, mu, 0);
        contentLayout.addView(descriptionLabelTextView, descriptionLabelTextViewParam);

        int mu2 = 10;
        nextBonusContainerLayout = new LinearLayout(context);
        nextBonusContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams nextBonusContainerLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(40 * dp), mu2, mu, mu2, mu);
        nextBonusContainerLayout.setLayoutParams(nextBonusContainerLayoutParams);
        HWMUtility.setRoundedBackground(context, nextBonusContainerLayout, R.color.white, 10);
        contentLayout.addView(nextBonusContainerLayout);


        // Computed once, so the panel's content reflects the flag at build time and is not rebuilt
        // if the flag changes later.
        boolean canCollect = canCollectDailyReward();
        if(canCollect)
        {
            giftTextView = new TextView(getContext());
            giftTextView.setText(R.string.fa_gift);
            giftTextView.setTextSize(24);
            giftTextView.setGravity(Gravity.CENTER);
            giftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            giftTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));
            LinearLayout.LayoutParams giftTextViewLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, (int)(40 * dp), LinearLayout.LayoutParams.MATCH_PARENT, mu2, 0, mu, 0);
            nextBonusContainerLayout.addView(giftTextView, giftTextViewLayoutParams);
        }

        rewardAvailableTextView = new HWMAutoResizeTextView(context);
        rewardAvailableTextView.setMaxLines(1);
        rewardAvailableTextView.setMinTextSize(14);
        rewardAvailableTextView.setSingleLine();
        rewardAvailableTextView.setTextSize(18);
        rewardAvailableTextView.setTextColor(ContextCompat.getColor(context, R.color.black));
        rewardAvailableTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
        rewardAvailableTextView.setGravity(Gravity.CENTER);
        // Weight 1 lets the label fill what the optional 40dp gift icon leaves; the right margin
        // keeps text clear of the container's right edge.
        LinearLayout.LayoutParams rewardAvailableTextViewParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 1f, mu, 0, 55, 0);
        nextBonusContainerLayout.addView(rewardAvailableTextView, rewardAvailableTextViewParams);
        if(canCollect) {
            rewardAvailableTextView.setText(getResources().getString(R.string.kBonusAvailable).toUpperCase());
        }
        else
        {
            rewardAvailableTextView.setText(R.string.kNextBonusIn);
        }

        dailyRewardContainerLayout = new LinearLayout(context);
        dailyRewardContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams dailyRewardContainerLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f, mu2, mu, mu2, mu);
        dailyRewardContainerLayout.setLayoutParams(dailyRewardContainerLayoutParams);
        dailyRewardContainerLayout.setPadding((int)(3 * dp), (int)(0 * dp), (int)(3 * dp), (int)(0 * dp));
        HWMUtility.setRoundedBackground(context, dailyRewardContainerLayout, R.color.HWMMainDarkColor50, 10);
        contentLayout.addView(dailyRewardContainerLayout);

        // Must run after dailyRewardContainerLayout is created, since it adds the five day slots
        // into it.
        updateDailyRewardViews();

        LinearLayout buttonsContainerLayout = new LinearLayout(context);
        buttonsContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams mCollectButtonContainerParams = HWMUtility.getLinearLayoutParamsWithMargins(context, LinearLayout.LayoutParams.MATCH_PARENT, (int)(55 * dp), mu2, mu, mu2, mu2);
        buttonsContainerLayout.setLayoutParams(mCollectButtonContainerParams);
        contentLayout.addView(buttonsContainerLayout);

        if(canCollect) {
            collectButton = new HWMReliefButton(getContext());
            collectButton.setTitle(getResources().getString(R.string.kCollect).toUpperCase(), R.color.white);
            collectButton.setMainColor(R.color.HWMRandomColor);
            collectButton.setReliefColor(R.color.HWMRandomReliefColor);
            // Disabling both buttons before paying out stops a second tap from collecting again
            // while coins are still flying.
            collectButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    ratioCollect = 1;
                    collectButton.setDisabled();
                    tripleCollectButton.setDisabled();
                    collectDailyReward();
                }
            });
            LinearLayout.LayoutParams collectButtonLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 0.65f, 0, 0, mu, 0);
            buttonsContainerLayout.addView(collectButton, collectButtonLayoutParams);


            tripleCollectButton = new HWMReliefButton(getContext());
            tripleCollectButton.setTitle(R.string.kBonusX3, R.color.white);
            tripleCollectButton.setMainColor(R.color.HWMYellowColor);
            tripleCollectButton.setReliefColor(R.color.HWMYellowReliefColor);
            tripleCollectButton.setIconAtBottom(R.string.fa_video, 16, 4, 20);
            // This path does not collect itself; it leaves ratioCollect at 3 and asks the home to
            // show a rewarded video, so a later call to the public collectDailyReward pays three
            // times the slot's coins.
            tripleCollectButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    ratioCollect = 3;
                    collectButton.setDisabled();
                    tripleCollectButton.setDisabled();
                    if (iHome != null) {
                        iHome.showRewardedVideoAd(true);
                    }
                }
            });
            LinearLayout.LayoutParams tripleCollectButtonLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 0.35f, mu, 0, 0, 0);
            buttonsContainerLayout.addView(tripleCollectButton, tripleCollectButtonLayoutParams);

            // Enables the ×3 button right after creation; the same public method lets the home
            // re-enable it later.
            refreshTripleButton();
        }
        else
        {
            closeButton = new HWMReliefButton(getContext());
            closeButton.setTitle(getResources().getString(R.string.kGrpdClose).toUpperCase(), R.color.white);
            closeButton.setMainColor(R.color.HWMRandomColor);
            closeButton.setReliefColor(R.color.HWMRandomReliefColor);
            // With nothing to collect the only action is to slide the panel away and have the home
            // remove the view.
            closeButton.setAction(new HWMIAction() {
                @Override
                public void onClick() {
                    hideView();
                }
            });
            LinearLayout.LayoutParams closeButtonLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 1f, 0, 0, 0, 0);
            buttonsContainerLayout.addView(closeButton, closeButtonLayoutParams);
        }

        // Starts fully transparent with the panel pushed two of its own heights down at once, so
        // show() can fade the view in and then slide the panel up.
        setAlpha(0);
        preHideElements(false);
    }



    /**
     * Creates the five day slots, passing each its index and the number of days counted as
     * collected; today counts once its flag is saved, so the value runs from 0 to 5.
     */
    private void updateDailyRewardViews()
    {
        int collect = getPreviousRewardCollected();
        if(hasCollectedTodayDailyReward())
        {
            collect++;
        }
        // Five slots match the cap of 4 on the streak count, so today's slot index is always
        // within 0 to 4.
        for(int i = 0; i < 5; i++)
        {
            HWMDailyRewardDayView dailyRewardDayView = new HWMDailyRewardDayView(context, i, collect);
            LinearLayout.LayoutParams dailyRewardViewParams = HWMUtility.getLinearLayoutParamsWithMargins(context, 0, LinearLayout.LayoutParams.MATCH_PARENT, 1f, 2, 5, 2, 5);
            dailyRewardContainerLayout.addView(dailyRewardDayView, dailyRewardViewParams);
            dailyRewardDayViews.add(dailyRewardDayView);
        }
    }

    /**
     * Counts consecutive days before the server date whose flags are set, walking back one day at
     * a time, and returns 0 when no server date is known.
     */
    private int getPreviousRewardCollected()
    {
        Date serverDate = HWMServerManager.getInstance().serverDate;
        if(serverDate == null) return 0;

        Date yesterday = HWMUtility.addDayToDate(serverDate, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
        int i = 1;
        // Example: flags set for yesterday and two days ago but not three days ago: i goes 1 to 2
        // to 3, the check for day -3 fails, the loop exits and 2 is returned. After i reaches 5
        // the i < 5 test stops the walk.
        while(HWMUserPreferences.getInstance().getBoolean(DAILY_REWARD_COLLECTED_KEY + "_" + dateFormat.format(yesterday), false) && i < 5)
        {
            ++i;
            yesterday = HWMUtility.addDayToDate(serverDate, -i);
        }

        // Number of consecutive previous days collected, capped at 4
        return Math.min(4, (i - 1));
    }

    /**
     * Reads today's flag using the cached server date; while a date request is pending or no date
     * is known it reports not collected, so callers go on to fetch a date.
     */
    private boolean hasCollectedTodayDailyReward()
    {
        HWMServerManager serverManager = HWMServerManager.getInstance();
        if(serverManager.isRequestingServerDate || serverManager.serverDate == null) return false;

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
        return HWMUserPreferences.getInstance().getBoolean(DAILY_REWARD_COLLECTED_KEY + "_" + dateFormat.format(serverManager.serverDate), false);
    }

    /**
     * True whenever today's flag is not set, including when the server date is missing or still
     * being requested.
     */
    private boolean canCollectDailyReward()
    {
        return !hasCollectedTodayDailyReward();
    }


    /**
     * Pays today's slot: the streak count chosen before saving is the slot index and coin source,
     * coins equal ratioCollect times that slot's coins, and the credit happens per coin in
     * animateCoins. Today's flag is then written, which getPreviousRewardCollected does not read,
     * so the order of these two steps does not change the slot chosen.
     */
    public void collectDailyReward()
    {
        // Animate the coins from view to view
        int lastCollectedRewardID = getPreviousRewardCollected();
        // The streak count is at most 4 and the list holds five slots, so this guard matters only
        // if the slots have not been built yet and the list is empty.
        if(lastCollectedRewardID >= 0 && lastCollectedRewardID < dailyRewardDayViews.size())
        {
            HWMDailyRewardDayView dailyRewardDayView = dailyRewardDayViews.get(lastCollectedRewardID);
            if(dailyRewardDayView != null) {
                // Example: ×3 collect with a slot worth 50 coins animates 150 coins' worth
                // starting from that slot's coin image.
                animateCoins((ratioCollect * HWMDailyRewardDayView.getCoins(getPreviousRewardCollected())), dailyRewardDayView.getCoinImagePosition());
            }
        }

        // User has collected
        HWMServerManager serverManager = HWMServerManager.getInstance();
        // Without a server date no flag is written, so today stays collectable.
        if(serverManager.serverDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
            HWMUserPreferences.getInstance().saveBoolean(DAILY_REWARD_COLLECTED_KEY + "_" + dateFormat.format(serverManager.serverDate), true);
        }
    }

    /**
     * Does nothing when the panel was built in its already-collected form, because the ×3 button
     * then does not exist.
     */
    public void refreshTripleButton()
    {
        if(tripleCollectButton != null)
        {
            tripleCollectButton.setEnabled();
        }
    }


    /**
     * Entry point from the home; the view stays GONE unless a server date confirms today's bonus
     * is still unclaimed.
     */
    public void showIfNeeded()
    {
        // isShown keeps a second call from hiding the shown view or building the layout again and
        // adding a second set of views.
        if(isShown) return;
        setVisibility(GONE);
        // Fast exit when the cached server date already shows today collected, avoiding a server
        // request.
        if(hasCollectedTodayDailyReward()) return;

        // The date is fetched again even if a cached one exists, and the check repeats inside the
        // callback against the fresh date before anything is built.
        HWMServerManager.getInstance().getServerDate(new HWMServerManager.HWMIServerManager()
        {
            @Override
            public void didUpdateServerDate(Date serverDate)
            {
                // With no date the bonus cannot be keyed to a day, so the view simply stays
                // hidden.
                if(serverDate == null) return;

                if(!hasCollectedTodayDailyReward())
                {
                    setVisibility(VISIBLE);
                    setAlpha(0);

                    // isShown is set before the build is posted, so a second callback arriving
                    // before the UI thread runs cannot queue a second build.
                    if(!isShown)
                    {
                        isShown = true;
                        // Views are built and animated on the UI thread; the top bar must come
                        // first because initDailyRewardView adds into the container initTopBar
                        // creates.
                        Utilities.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                initTopBar();
                                initDailyRewardView();
                                HWMDailyRewardView.this.show();
                            }
                        });

                    }
                }
            }
        });
    }



    /**
     * Fades the whole overlay to opaque, then starts the panel slide once the fade ends, so the
     * dim layer appears before the panel rises.
     */
    public void show()
    {
        animate().alpha(1).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation){}

            @Override
            public void onAnimationEnd(Animator animation)
            {
                showElements(true);
            }

            @Override
            public void onAnimationCancel(Animator animation){}

            @Override
            public void onAnimationRepeat(Animator animation){}
        });
    }

    /**
     * Slides the panel from two of its own heights below its place back to its laid-out position;
     * with animated false the move is instant.
     */
    private void showElements(Boolean animated)
    {
        int duration = !animated ? 0 : ANIMATION_TRANSLATION_DURATION;
        // The y values are fractions of the panel's own height, from 2 to 0; fillAfter keeps the
        // final position after the animation ends.
        TranslateAnimation slideShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideShow.setDuration(duration);
        slideShow.setFillAfter(true);
        outsideContainerLayout.startAnimation(slideShow);
    }

    /**
     * The reverse offset, 0 to 2 heights down, held by fillAfter; called with animated false it
     * just parks the panel off-screen before the first show.
     */
    private void preHideElements(Boolean animated)
    {
        int duration = !animated ? 0 : ANIMATION_TRANSLATION_DURATION;
        TranslateAnimation slideShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
        slideShow.setDuration(duration);
        slideShow.setFillAfter(true);
        outsideContainerLayout.startAnimation(slideShow);
    }

    /**
     * Removal runs in three chained steps: the panel slides down by the overlay's height, then the
     * whole view fades out, and only after the fade does the home remove the view.
     */
    private void hideView()
    {
        this.outsideContainerLayout.animate().translationY(getHeight()).setDuration(ANIMATION_TRANSLATION_DURATION).setListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation){}

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The removal request waits for the fade to end so the view is not taken out
                // mid-animation.
                animate().alpha(0).setDuration(ANIMATION_ALPHA_DURATION).setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation){}

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if(iHome != null) {
                            iHome.removeDailyRewardView();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation){}

                    @Override
                    public void onAnimationRepeat(Animator animation){}
                });
            }

            @Override
            public void onAnimationCancel(Animator animation){}

            @Override
            public void onAnimationRepeat(Animator animation){}
        });
    }


    /**
     * Spawns at most 40 coin images and splits the total across them so the sum credited stays
     * nCoins. Example: 100 coins gives 40 images worth 2.5 each; 10 coins gives 10 images worth
     * 1.0 each. With nCoins 0 no image is made, so no coin reaches the last-coin step that calls
     * hideView.
     */
    private void animateCoins(final int nCoins, final Point startPoint)
    {
        final double coinsRatio = Math.max(1.0, (double) nCoins / 40);
        final int finalNCoins = Math.min(nCoins, 40);
        // A Handler made without a looper binds to the calling thread's looper, here the thread of
        // the button action, so the delayed coin starts run on that thread.
        Handler handler = new Handler();

        for(int coinNumber = 0; coinNumber < finalNCoins; coinNumber++)
        {
            final ImageView coin = new ImageView(getContext());
            coin.setImageResource(R.drawable.hwmsolocoin);
            coin.setAlpha(0);
            RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams((int)(22 * dp), (int)(22 * dp));
            // Each coin is added at once but kept invisible until its delayed start positions and
            // shows it.
            mainRelativeLayout.addView(coin, iParams);
            final int finalCoinNumber = coinNumber;

            // Coins start 30ms apart after a 200ms pause; example: with 40 coins the last starts
            // at 200 + 39 × 30 = 1370ms, so it also lands last, since every flight is 300ms.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    coinAnimation(startPoint, coin, finalCoinNumber == finalNCoins - 1, coinsRatio);
                }
            }, 200 + finalCoinNumber * 30);
        }
    }

    /**
     * Flies one coin from the day slot to the coins counter, then fades and removes it, credits
     * its share and refreshes the counter text; the last coin also refreshes the home's top bar
     * and schedules the panel hide.
     */
    private void coinAnimation(final Point lastCoinPosition2, final ImageView coin, final boolean lastCoin, final double coinsRatio)
    {
        coin.setAlpha(1);
        int[] location = new int[2];
        // The destination is read when each coin starts, so it follows the counter icon's position
        // at that moment.
        fightCoinsCounterImageView.getLocationOnScreen(location);

        coin.setX(lastCoinPosition2.x);
        coin.setY(lastCoinPosition2.y);

        // The target is raised 14dp above the icon's reported y, with a linear 300ms move.
        coin.animate().x(location[0]).y(location[1] - (int)(14 * dp)).setDuration(300).setInterpolator(new LinearInterpolator()).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                coin.animate().alpha(0).setDuration(200).withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mainRelativeLayout.removeView(coin);
                    }
                }).start();
                // Each landed coin credits coinsRatio; the two flags are true only for the final
                // coin, so whatever they trigger in the user manager happens once per payout.
                HWMUserManager.getInstance().addCurrentUserFightCoins(coinsRatio, lastCoin, lastCoin);
                fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
                // Plays the coin sound only when more than 0.24 has passed since the last one, as
                // measured by getElapsedTimeBetweenDate, so a burst of landings gives spaced-out
                // sounds rather than one per coin.
                if (lastSoundDate == null || HWMUtility.getElapsedTimeBetweenDate(new Date(), lastSoundDate) > 0.24f)
                {
                    lastSoundDate = new Date();
                    HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeIncrementationCoin);
                }
                // Only the final coin ends the sequence: after a 200ms pause the overlay starts
                // its slide, fade and removal.
                if (lastCoin)
                {
                    iHome.refreshHomeTopBar();
                    Handler hL = new Handler();
                    hL.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideView();
                        }
                    }, 200);
                }
            }
        }).start();
    }
}
