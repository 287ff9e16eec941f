/*
 * Builds a fixed-height tile for the assiduity bonus and picks one of three looks from stored
 * preferences: a countdown to the next bonus, a collectable bonus with five full gloves that
 * reacts to touch, or the normal view with gloves filled per the manager's assiduityCount.
 * drawAccurateView clears the children and chooses the look. The waiting look starts a
 * once-per-second Handler chain that rewrites timeLeftTextView and decrements secondsLeft, then
 * switches to the normal view at zero. The attach and detach hooks stop and rebuild that chain.
 * Only the collectable look installs the touch listener, which calls the HWMIAction given to
 * setAction when a press is released inside the tile.
 */
package com.torbenor.petitbac.views.home.home;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMAssiduityManager;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;

import java.util.Date;

/**
 * Until setAction is called, touches on the collectable look are consumed with no visual change
 * and no callback.
 */
public class HWMAssiduityBonusButton extends LinearLayout
{
    /**
     * Inner, coloured part of the collectable look; only drawAssiduityOrangeView assigns it.
     */
    private LinearLayout mainContainerLayout;
    /**
     * Countdown label of the waiting look; runCountDown writes to it on every tick, so it must be
     * built before the chain starts.
     */
    private HWMAutoResizeTextView timeLeftTextView;
    /**
     * Whole seconds until the next bonus; drawAccurateView replaces the initial value before any
     * use.
     */
    private long secondsLeft = 30;
    /**
     * True while the current press may still count as a click; ACTION_DOWN sets it, and leaving
     * the tile or a cancel clears it so that a later ACTION_UP is ignored.
     */
    private boolean canHandleEvents = true;
    /**
     * Created with the no-argument constructor, so its runnables run on the looper of the thread
     * that built the view; runCountDown and onDetachedFromWindow share it.
     */
    private final Handler countDownHandler = new Handler();
    /**
     * Screen density factor: dp values are multiplied by it to get pixels, e.g. 20 dp at density
     * 2.0 gives 40 px.
     */
    private float dp;

    private Context context;
    private HWMIHome iHome;
    private HWMIAction iAction;

    /**
     * Preference key for the flag saying that a bonus is waiting to be collected.
     */
    private static final String HAS_BONUS_TO_COLLECT = "hasBonusToCollect";

    public HWMAssiduityBonusButton(Context aContext, HWMIHome aIHome)
    {
        super(aContext);
        this.context = aContext;
        this.iHome = aIHome;
        // Runs after context is stored, because every child that initView builds is created with
        // it.
        initView();
    }

    private void initView()
    {
        // Must be read before any of the layout params below multiply by dp.
        dp = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        // AbsListView.LayoutParams suits a list parent; the height is 60 dp scaled, e.g. 120 px at
        // density 2.0.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)((float)REWARD_VIDEO_BUTTON_HEIGHT * dp)));

        // Assiduity bonus
        drawAccurateView();
    }

    // Vue normale:
    // Texte en blanc
    // Gants pleins selon assiduityCount (5 gants au total)
    private void drawAssiduityNormalView()
    {
        // The orientation is reset because the waiting look leaves this layout horizontal, and the
        // countdown can switch straight to this look.
        setOrientation(VERTICAL);
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), R.color.HWMMainDarkColor));
        shape.setCornerRadius( 10 );
        // setBackground exists only from API 16, so older devices use the older setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            setBackgroundDrawable(shape);
        else
            setBackground(shape);

        // Title layout
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        // Zero height with weight 0.4 gives the title 40 % of the tile height, and the gloves row
        // below takes the other 60 %.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        this.addView(titleLayout);

        // Title
        TextView titleTextView = new TextView(context);
        titleTextView.setTextSize(14);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(R.string.kAssiduityBonusBonus);
        titleLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Gloves layout
        RelativeLayout glovesRelativeLayout = new RelativeLayout(context);
        glovesRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        this.addView(glovesRelativeLayout);

        // Gloves
        LinearLayout glovesLayout = new LinearLayout(context);
        glovesLayout.setOrientation(HORIZONTAL);
        RelativeLayout.LayoutParams glovesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glovesParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The 20 dp side margins keep the five gloves away from the rounded edges.
        glovesParams.setMargins((int) (20f * dp), (int) (0f * dp), (int) (20f * dp), (int) (0f * dp));
        glovesRelativeLayout.addView(glovesLayout, glovesParams);
        // The filled count is read from the shared manager at draw time, so it changes only when
        // the view is redrawn.
        addGloves(glovesLayout, HWMAssiduityManager.getInstance().assiduityCount);
    }

    // Bonus à collecter:
    // Texte en blanc
    // Nombre de gants pleins: 5
    private void drawAssiduityOrangeView()
    {
        setOrientation(VERTICAL);
        setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMRandomReliefColor);
        // Only the bottom 5 dp of the relief colour shows below the inner container, which gives a
        // raised edge; the touch handler moves this padding to the top while the tile is pressed.
        setPadding((int)(0f * dp), (int) (0f * dp), (int) (0f * dp), (int) (5f * dp));

        mainContainerLayout = new LinearLayout(context);
        mainContainerLayout.setOrientation(VERTICAL);
        // Weight 1 with zero height lets the inner container fill everything above that padding.
        mainContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setRoundedBackground(mainContainerLayout, R.color.HWMRandomColor);
        this.addView(mainContainerLayout);

        // Title layout
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(HORIZONTAL);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        mainContainerLayout.addView(titleLayout);

        // Title
        HWMAutoResizeTextView titleTextView = new HWMAutoResizeTextView(context);
        titleTextView.setTextSize(14);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        titleTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setText(R.string.kAssiduityBonusBonus);
        titleLayout.addView(titleTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Gloves layout
        RelativeLayout glovesRelativeLayout = new RelativeLayout(context);
        glovesRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        mainContainerLayout.addView(glovesRelativeLayout);

        // Gloves
        LinearLayout glovesLayout = new LinearLayout(context);
        glovesLayout.setOrientation(HORIZONTAL);
        RelativeLayout.LayoutParams glovesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        glovesParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        glovesParams.setMargins((int) (20f * dp), (int) (0f * dp), (int) (20f * dp), (int) (0f * dp));
        glovesRelativeLayout.addView(glovesLayout, glovesParams);
        // Always five full gloves here, whatever assiduityCount holds.
        addGloves(glovesLayout, 5);
    }

    // Attente du prochain bonus:
    // Texte en blanc
    // Compte à rebours HH:MM:SS
    // Icon gift
    private void drawAssiduityWaitingView()
    {
        // Horizontal so that the icon and the text column sit side by side, at 30 % and 70 % of
        // the width.
        this.setOrientation(HORIZONTAL);
        setRoundedBackground(this, R.color.HWMMainDarkColor);

        // Icon layout
        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(VERTICAL);
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.3f));
        this.addView(imageLayout);
        // Image

        ImageView iconImageView = new ImageView(context);
        iconImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iconImageView.setPadding((int) (7f * dp), (int) (7f * dp), (int) (7f * dp), (int) (7f * dp));
        iconImageView.setImageResource(R.drawable.hwmassiduitybonuspresent);
        imageLayout.addView(iconImageView);

        // Texts layout
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7f));
        this.addView(textLayout);

        // Subtitle layout
        LinearLayout subtitleLayout = new LinearLayout(context);
        subtitleLayout.setOrientation(VERTICAL);
        // The two subtitle lines share 60 % of the text column, half each, and the countdown row
        // takes the remaining 40 %.
        subtitleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.6f));
        textLayout.addView(subtitleLayout);

        // Next bonus texts
        HWMAutoResizeTextView nextBonusTextView = new HWMAutoResizeTextView(context);
        nextBonusTextView.setTextSize(14);
        nextBonusTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        nextBonusTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        nextBonusTextView.setGravity(Gravity.CENTER);
        nextBonusTextView.setText(R.string.kAssiduityBonusNextBonus);
        subtitleLayout.addView(nextBonusTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));

        HWMAutoResizeTextView bonusInTextView = new HWMAutoResizeTextView(context);
        bonusInTextView.setTextSize(14);
        bonusInTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        bonusInTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        bonusInTextView.setGravity(Gravity.CENTER);
        bonusInTextView.setText(R.string.kBonusIn);
        subtitleLayout.addView(bonusInTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));

        RelativeLayout timeLeftRelativeLayout = new RelativeLayout(context);
        timeLeftRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f));
        textLayout.addView(timeLeftRelativeLayout);

        // Time left
        LinearLayout timeLeftLayout = new LinearLayout(context);
        timeLeftLayout.setOrientation(HORIZONTAL);
        RelativeLayout.LayoutParams timeLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        timeLeftParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        timeLeftParams.setMargins((int) (0f * dp), (int) (2f * dp), (int) (0f * dp), (int) (2f * dp));
        timeLeftRelativeLayout.addView(timeLeftLayout, timeLeftParams);

        timeLeftTextView = new HWMAutoResizeTextView(context);
        timeLeftTextView.setTextSize(14);
        timeLeftTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        timeLeftTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
        timeLeftTextView.setGravity(Gravity.CENTER);
        // Shows the value that drawAccurateView has just computed; the first tick of runCountDown
        // writes it again one second later.
        timeLeftTextView.setText(getTimeLeftString());
        timeLeftLayout.addView(timeLeftTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Always adds exactly five icons and fills the first aQuantity of them, e.g. 3 gives three
     * full and two empty gloves; values over 5 fill all five, and zero or less fills none.
     */
    private void addGloves(LinearLayout aParentView, int aQuantity)
    {
        for (int i = 0; i < 5; i++)
        {
            ImageView iconImageView = new ImageView(context);
            iconImageView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            iconImageView.setPadding((int) (0f * dp), (int) (2f * dp), (int) (2f * dp), (int) (4f * dp));
            if (i < aQuantity)
            {
                iconImageView.setImageResource(R.drawable.hwmfullglove);
            }
            else
            {
                iconImageView.setImageResource(R.drawable.hwmemptyglove);
            }

            aParentView.addView(iconImageView);
        }
    }

    /**
     * removeAllViews comes first because every draw method appends children to this layout;
     * without it the looks would stack on top of each other.
     */
    private void drawAccurateView()
    {
        this.removeAllViews();

        // has bonus to collect
        Boolean hasBonusToCollect = HWMUserPreferences.getInstance().getBoolean(HAS_BONUS_TO_COLLECT);

        Date currentDate = new Date();
        // Compared below with Date.getTime, so it is read as epoch milliseconds; zero or less
        // means no pending date and sends control to the other branches.
        Long assiduityDate = HWMUserPreferences.getInstance().getLong("bonusAvailabilityDate");
        if (assiduityDate > 0)
            secondsLeft = (assiduityDate - currentDate.getTime()) / 1000;
        else
            secondsLeft = 0;


        // A future date takes precedence over the collect flag, so the collectable look appears
        // only once the countdown has run out.
        if (secondsLeft > 0)  // Waiting
        {
            drawAssiduityWaitingView();
            runCountDown();
        }
        else if (hasBonusToCollect != null && true == hasBonusToCollect) // Orange
        {
            // Click handling is set up only for this look.
            drawAssiduityOrangeView();
            initTouchListener();
        }
        else // Normal view
        {
            // Also reached when the date has passed but no bonus is flagged as collectable.
            drawAssiduityNormalView();
        }
    }

    /**
     * Splits secondsLeft into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5 and so
     * "01:02:05"; hours are not wrapped, so 100 hours prints "100".
     */
    private String getTimeLeftString()
    {
        String hours, min, sec;
        int secondsNumber = (int)(secondsLeft % 60);
        int minutesNumber = (int)(secondsLeft / 60 % 60);
        int hoursNumber = (int)(secondsLeft / 3600);

        hours = formatNumber(hoursNumber);
        min = formatNumber(minutesNumber);
        sec = formatNumber(secondsNumber);

        return (hours + ":" + min + ":" + sec);
    }

    private String formatNumber(int aNumber)
    {
        String number = "";

        // Pads single digits to two characters; numbers of 10 and above are written as they are.
        if (aNumber < 10)
        {
            number += "0";
        }

        number += String.valueOf(aNumber);

        return number;
    }

    private void runCountDown()
    {
        // Each call replaces the running chain, which stops when secondsLeft reaches zero or the
        // view is detached.
        final Handler handler = countDownHandler;
        // Without this clear, a second call would leave two chains running, each decrementing
        // secondsLeft, and the countdown would run twice as fast.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // At zero the tile drops the countdown and shows the normal look, and no further
                // post is made, which ends the chain.
                if (secondsLeft <= 0)
                {
                    removeAllViews();
                    drawAssiduityNormalView();
                }
                else
                {
                    // The label is written before the decrement, so each tick shows the value
                    // reached at the previous tick.
                    timeLeftTextView.setText(getTimeLeftString());
                    secondsLeft--;
                    // Reposting the same runnable continues the chain one second later.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }
    public void setAction(HWMIAction aIAction)
    {
        iAction = aIAction;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the chain so that no tick touches the view while it is off screen.
        countDownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Recomputes secondsLeft from the stored date and restarts the chain, because the
        // countdown stopped while the view was detached but the real time kept running.
        if (secondsLeft > 0)
        {
            drawAccurateView();
        }
    }

    private void initTouchListener()
    {
        // Returning true for every event consumes the whole gesture, so the listener goes on to
        // receive MOVE and UP after DOWN.
        this.setOnTouchListener(new View.OnTouchListener()
        {
            // Tile bounds in parent coordinates, captured when the press starts.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (null != iAction)
                        {
                            HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                            // Touch coordinates are relative to the view, so the tests below add
                            // getLeft and getTop to match these parent-space bounds.
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMMainColor);
                            // Pressed look: the colour changes and the padding moves to the top,
                            // so the coloured part appears pushed down.
                            setPadding((int) (0f * dp), (int) (5f * dp), (int) (0f * dp), (int) (0f * dp));
                            canHandleEvents = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (null != iAction && true == canHandleEvents)
                        {
                            // Leaving the bounds restores the raised look and cancels the click
                            // for the rest of this gesture.
                            if (false == rect.contains(v.getLeft() + (int) event.getX(),
                                                       v.getTop() + (int) event.getY()))
                            {
                                setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMRandomReliefColor);
                                setPadding((int) (0f * dp), (int) (0f * dp), (int) (0f * dp), (int) (5f * dp));
                                canHandleEvents = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (null != iAction && true == canHandleEvents)
                        {
                            if (true == rect.contains(v.getLeft() + (int) event.getX(),
                                                      v.getTop() + (int) event.getY()))
                            {
                                setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMRandomReliefColor);
                                setPadding((int) (0f * dp), (int) (0f * dp), (int) (0f * dp), (int) (5f * dp));

                                // Fires only for a release inside the bounds with no earlier exit
                                // or cancel.
                                iAction.onClick();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel restores the raised look and blocks the click.
                        if (null != iAction && true == canHandleEvents)
                        {
                            setRoundedBackground(HWMAssiduityBonusButton.this, R.color.HWMRandomReliefColor);
                            setPadding((int) (0f * dp), (int) (0f * dp), (int) (0f * dp), (int) (5f * dp));
                            canHandleEvents = false;
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Tile height in dp, scaled to pixels in initView.
     */
    private static final int REWARD_VIDEO_BUTTON_HEIGHT = 60;

    /**
     * The corner radius of 10 is in pixels, not dp, so the corners look smaller on dense screens.
     */
    private void setRoundedBackground(LinearLayout aView, int aColor)
    {
        GradientDrawable shape =  new GradientDrawable();
        shape.setColor(ContextCompat.getColor(getContext(), aColor));
        shape.setCornerRadius( 10 );

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            aView.setBackgroundDrawable(shape);
        else
            aView.setBackground(shape);
    }
}
