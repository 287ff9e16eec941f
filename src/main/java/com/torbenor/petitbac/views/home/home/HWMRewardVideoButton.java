/*
 * Draws a rounded button whose state is chosen from a stored time. While the next rewarded video
 * is not yet available, it shows an icon, two labels and an hh:mm:ss countdown. Once it is
 * available, it shows a raised, pressable panel with a free coins label. drawAccurateView picks
 * the state, rebuilds all children and, when waiting, starts a once-per-second handler loop that
 * redraws into the available state when the count runs out. The loop stops on detach and restarts
 * from the stored time on reattach, and only the available state installs the touch listener that
 * calls the action set through setAction.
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

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;

import java.util.Date;

public class HWMRewardVideoButton extends LinearLayout {
        private Context context;
        private HWMIAction iAction;
        private HWMIHome iHome;
        private float dp;
        /**
         * Height in dp for the AbsListView params set in initView; a parent that adds this view
         * with its own params, as the header does, replaces them.
         */
        private final int REWARD_VIDEO_BUTTON_HEIGHT = 60;
        private LinearLayout mainContainerLayout;
        private HWMAutoResizeTextView timeLeftTextView;
        /**
         * Seconds until the video is available; the initial 10 is always overwritten by
         * drawAccurateView in the constructor before it is read.
         */
        private long secondsLeft = 10;
        /**
         * Cleared when a press leaves the button or is cancelled, so later move, up or cancel
         * events in that gesture do nothing; it is reset on each down.
         */
        private boolean canHandleEvents = true;
        /**
         * Built with the no-argument constructor, so it posts to the looper of the thread that
         * creates the view. Sharing one instance lets runCountDown and onDetachedFromWindow clear
         * any pending tick.
         */
        private final Handler countDownHandler = new Handler();

        //================================================================================
        // INIT
        //================================================================================

        public HWMRewardVideoButton(Context c, HWMIHome i) {
                super(c);

                context = c;
                iHome = i;
                initView();
        }

        private void initView() {
                // Must be set before drawAccurateView, which converts dp margins and padding with
                // it.
                dp = getResources().getDisplayMetrics().density;
                setOrientation(HORIZONTAL);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, (int) (REWARD_VIDEO_BUTTON_HEIGHT * dp));
                setLayoutParams(layoutParams);

                drawAccurateView();
        }

        //================================================================================
        // DRAW VIEW
        //================================================================================

        private void drawWaitingVideoView() {
                // Flat dark background with no relief padding; this state installs no touch
                // listener.
                setRoundedBackground(this, R.color.HWMMainDarkColor);

                LinearLayout localLayout = new LinearLayout(context);
                localLayout.setOrientation(VERTICAL);
                // The left 30% column holds the icon and the right 70% holds the text; -1 is
                // MATCH_PARENT.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 0.3f);
                localLayout.setLayoutParams(params);
                addView(localLayout);

                ImageView iView = new ImageView(context);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iView.setLayoutParams(params);
                iView.setPadding((int) (3 * dp), (int) (3 * dp), (int) (3 * dp), (int) (3 * dp));
                iView.setImageResource(R.drawable.hwmwandrewardvideo);
                localLayout.addView(iView);

                localLayout = new LinearLayout(context);
                localLayout.setOrientation(VERTICAL);
                params = new LinearLayout.LayoutParams(0, -1, 0.7f);
                localLayout.setLayoutParams(params);
                addView(localLayout);

                LinearLayout localLayout2 = new LinearLayout(context);
                localLayout2.setOrientation(VERTICAL);
                // The text column is split 60/40: the two stacked labels on top, the countdown row
                // below.
                params = new LinearLayout.LayoutParams(-1, 0, 0.6f);
                localLayout2.setLayoutParams(params);
                localLayout.addView(localLayout2);

                HWMAutoResizeTextView label = new HWMAutoResizeTextView(context);
                label.setTextSize(14);
                label.setTextColor(ContextCompat.getColor(context, R.color.white));
                label.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                label.setGravity(Gravity.CENTER);
                params = new LinearLayout.LayoutParams(-1, 0, 0.5f);
                label.setText(R.string.kRewardVideoNextVideo);
                localLayout2.addView(label, params);

                label = new HWMAutoResizeTextView(context);
                label.setTextSize(14);
                label.setTextColor(ContextCompat.getColor(context, R.color.white));
                label.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                label.setGravity(Gravity.CENTER);
                params = new LinearLayout.LayoutParams(-1, 0, 0.5f);
                label.setText(R.string.kBonusIn);
                localLayout2.addView(label, params);

                RelativeLayout localLayoutR = new RelativeLayout(context);
                params = new LinearLayout.LayoutParams(-1, 0, 0.4f);
                localLayoutR.setLayoutParams(params);
                localLayout.addView(localLayoutR);

                localLayout2 = new LinearLayout(context);
                localLayout2.setOrientation(HORIZONTAL);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Centres the countdown row in its cell with 2dp above and below.
                params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params2.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (2 * dp));
                localLayoutR.addView(localLayout2, params2);

                timeLeftTextView = new HWMAutoResizeTextView(context);
                timeLeftTextView.setTextSize(14);
                timeLeftTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                timeLeftTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                timeLeftTextView.setGravity(Gravity.CENTER);
                params = new LinearLayout.LayoutParams(0, -1, 1.0f);
                // Shows the value from drawAccurateView right away; ticks only update it after the
                // first second.
                timeLeftTextView.setText(getTimeLeftString());
                localLayout2.addView(timeLeftTextView, params);
        }

        private void drawOrangeVideoView() {
                setRoundedBackground(this, R.color.HWMRandomReliefColor);
                // The 5dp bottom padding lets the relief color show beneath the inner container,
                // which gives a raised look; a press moves this padding to the top.
                setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));

                mainContainerLayout = new LinearLayout(context);
                mainContainerLayout.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1.0f);
                mainContainerLayout.setLayoutParams(params);
                // The inner container carries the face color and holds all the content, so padding
                // changes on the outer view shift it as one piece.
                setRoundedBackground(mainContainerLayout, R.color.HWMRandomColor);
                addView(mainContainerLayout);

                LinearLayout localLayout = new LinearLayout(context);
                localLayout.setOrientation(VERTICAL);
                params = new LinearLayout.LayoutParams(0, -1, 0.3f);
                localLayout.setLayoutParams(params);
                mainContainerLayout.addView(localLayout);

                ImageView iView = new ImageView(context);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iView.setLayoutParams(params);
                iView.setPadding((int) (3 * dp), (int) (3 * dp), (int) (3 * dp), (int) (3 * dp));
                iView.setImageResource(R.drawable.hwmwandrewardvideo);
                localLayout.addView(iView);

                localLayout = new LinearLayout(context);
                localLayout.setOrientation(VERTICAL);
                params = new LinearLayout.LayoutParams(0, -1, 0.7f);
                localLayout.setLayoutParams(params);
                mainContainerLayout.addView(localLayout);

                LinearLayout localLayout2 = new LinearLayout(context);
                localLayout2.setOrientation(VERTICAL);
                params = new LinearLayout.LayoutParams(-1, 0, 0.4f);
                localLayout2.setLayoutParams(params);
                localLayout.addView(localLayout2);

                HWMAutoResizeTextView label = new HWMAutoResizeTextView(context);
                label.setTextSize(14);
                label.setTextColor(ContextCompat.getColor(context, R.color.white));
                label.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
                label.setGravity(Gravity.CENTER);
                params = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                label.setText(R.string.kRewardVideoFreeCoins);
                localLayout2.addView(label, params);

                // Touch handling is installed only here, so only the available button can fire the
                // action.
                initTouchListener();
        }

        private void drawAccurateView() {
                // Clears the children of either state so that a redraw never stacks layouts.
                removeAllViews();

                Date date = new Date();
                // The stored availability time is in milliseconds, compared with Date.getTime(); a
                // value of 0 or less means no wait.
                long rewardVideoAvailabilityDate = HWMUserPreferences.getInstance().getLong("rewardVideoAvailabilityDate");
                if(rewardVideoAvailabilityDate > 0) {
                        // Integer division truncates, so a time 90,500 ms ahead gives 90 seconds.
                        // A time already past gives a negative value, which selects the available
                        // state.
                        secondsLeft = (rewardVideoAvailabilityDate - date.getTime()) / 1000;
                }
                else {
                        secondsLeft = 0;
                }

                // Waiting while time is left, with its countdown; otherwise the available state.
                if (secondsLeft > 0) {
                        drawWaitingVideoView();
                        runCountDown();
                }
                else {
                        drawOrangeVideoView();
                }
        }

        //================================================================================
        // COUNT DOWN
        //================================================================================

        private void runCountDown() {
                // Removing pending callbacks first keeps a single tick chain, even though
                // drawAccurateView can run from the constructor, from onAttachedToWindow and from
                // a finished countdown.
                final Handler handler = countDownHandler;
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                // Each tick shows the current value and then decrements it. With
                                // secondsLeft at 2, the tick at 1s shows 00:00:02 and leaves 1,
                                // and the tick at 2s shows 00:00:01 and leaves 0. At 3s,
                                // drawAccurateView recomputes from the stored time: it draws the
                                // available state if that time has passed, or restarts the waiting
                                // state if not.
                                if (secondsLeft <= 0) {
                                        drawAccurateView();
                                }
                                else {
                                        timeLeftTextView.setText(getTimeLeftString());
                                        secondsLeft--;
                                        handler.postDelayed(this, 1000);
                                }
                        }
                }, 1000);
        }

        @Override
        protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // While detached no ticks run, so secondsLeft is stale; redrawing recomputes it
                // from the stored time and restarts the countdown. The available state needs no
                // refresh.
                if (secondsLeft > 0) {
                        drawAccurateView();
                }
        }

        @Override
        protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                // Stops the tick chain so that no runnable keeps updating this view after it
                // leaves the window.
                countDownHandler.removeCallbacksAndMessages(null);
        }

        private String getTimeLeftString() {
                // Splits the seconds into fields, with hours not capped at 24: 3725 s gives
                // 01:02:05 and 360000 s gives 100:00:00.
                int seconds = (int) (secondsLeft % 60);
                int minutes = (int) ((secondsLeft / 60) % 60);
                int hours = (int) (secondsLeft / 3600);
                return formatNumber(hours) + ":" + formatNumber(minutes) + ":" + formatNumber(seconds);
        }

        private String formatNumber(int i) {
                // Pads single digits to two characters; values of 10 or more are shown as they
                // are.
                if (i < 10)
                        return "0" + i;
                return String.valueOf(i);
        }


        //================================================================================
        // ACTION
        //================================================================================

        public void setAction(HWMIAction i) {
                // Until an action is set, the touch listener ignores presses, so the button gives
                // no feedback and fires nothing.
                iAction = i;
        }

        private void initTouchListener() {
                setOnTouchListener(new OnTouchListener() {
                        private Rect rect;

                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                                if(iAction != null) {
                                                        HWMSoundManager.playSound(context, HWMSoundType.kSoundTypeMenuSelection);
                                                        // Saves the view's bounds in parent coordinates.
                                                        // Move and up add the view's left and top to the
                                                        // local touch point so both are compared in the same
                                                        // space.
                                                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                                                        // Pressed look: the outer background turns to the
                                                        // main color and the padding moves from bottom to
                                                        // top, which shifts the inner container 5dp down.
                                                        setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMMainColor);
                                                        setPadding((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (0 * dp));
                                                        canHandleEvents = true;
                                                }
                                                break;

                                        case MotionEvent.ACTION_MOVE:
                                                if (iAction != null && canHandleEvents) {
                                                        // Leaving the saved bounds cancels the press for the
                                                        // rest of the gesture and restores the raised look.
                                                        if (!rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                                                                canHandleEvents = false;
                                                                setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMRandomReliefColor);
                                                                setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
                                                        }
                                                }
                                                break;

                                        case MotionEvent.ACTION_UP:
                                                if(iAction != null && canHandleEvents) {
                                                        // The action fires only when the release is inside
                                                        // the saved bounds, and only after the raised look
                                                        // is restored.
                                                        if (rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                                                                setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMRandomReliefColor);
                                                                setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
                                                                iAction.onClick();
                                                        }
                                                }
                                                break;

                                        case MotionEvent.ACTION_CANCEL:
                                                if (iAction != null && canHandleEvents) {
                                                        canHandleEvents = false;
                                                        setRoundedBackground(HWMRewardVideoButton.this, R.color.HWMRandomReliefColor);
                                                        setPadding((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (5 * dp));
                                                }
                                                break;
                                }

                                // Consuming every event makes the rest of the gesture keep coming
                                // to this listener after the down.
                                return true;
                        }
                });
        }

        private void setRoundedBackground(LinearLayout l, int colorResource) {
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(ContextCompat.getColor(getContext(), colorResource));
                // The radius is 10 in pixels and is not scaled by dp.
                gd.setCornerRadius(10);
                // setBackground exists only from API 16, so older versions need the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                        l.setBackgroundDrawable(gd);
                }
                else {
                        l.setBackground(gd);
                }
        }
}
