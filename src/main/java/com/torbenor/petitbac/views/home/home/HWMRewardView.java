/*
 * Full-screen overlay that hands out fight coins through a spin wheel. It covers the screen in
 * translucent black, shows gem and coin counters read from HWMUserManager, and hosts an
 * HWMWheelControlLayout that reads its slice count, colours, images, sizes, values and speed back
 * from this class. The view starts invisible with the wheel shifted down, so show() must be called
 * to fade it in and slide the wheel up. When the wheel calls giveCoinReward, the slice value flies
 * to the coin counter as up to 40 coin images, each crediting a share of the reward. The last coin
 * refreshes the host's top bar and starts hideView, which slides the wheel away, fades the overlay
 * and asks iHome to remove it.
 */
package com.torbenor.petitbac.views.home.home;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMRewardViewType;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIHome;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMWheelControlLayout;

import java.util.Date;

/**
 * Reward view giving the user
 * free fight coins
 * through a spin wheel mechanic
 */
public class HWMRewardView extends LinearLayout implements HWMWheelControlLayout.HWMIWheelControlView {

  /**
   * Fade time in milliseconds, used for the whole overlay in show() and hideView().
   */
  private static final int ANIMATION_ALPHA_DURATION = 200;
  /**
   * Slide time in milliseconds for the wheel; showElements and preHideElements drop it to 0 when
   * not animated.
   */
  private static final int ANIMATION_TRANSLATION_DURATION = 400;

  private Context context;

  /**
   * Screen density, so a size in dp times this value gives pixels.
   */
  private float dp;

  // Gift amounts
  private int giftCoinsNumber = 5;
  /**
   * Revelation count picked in the constructor alongside giftCoinsNumber.
   */
  private int giftRevelationNumber = 0;

  // Reward view type
  private HWMRewardViewType rewardViewType;

  // Main relative view
  private RelativeLayout mainRelativeLayout;

  // Top Bar
  private LinearLayout mainMainContainerLayout;

  /**
   * Kept as a field so coinAnimation can rewrite the total after each coin lands.
   */
  private TextView       fightCoinsCounterTextView;
  /**
   * Target of the flying coins: its on-screen position is the end point of each coin's path.
   */
  private ImageView      fightCoinsCounterImageView;
  private TextView       fightGemsCounterTextView;
  private ImageView      fightGemsCounterImageView;

  /**
   * Time the coin sound last played, used to throttle the sound when many coins land close
   * together; null until the first one.
   */
  private Date    lastSoundDate;
  /**
   * Host that is told to refresh its own top bar and, after the exit animation, to remove this
   * view.
   */
  private HWMIHome iHome;

  /**
   * Remaining time in seconds that getTimeLeftString splits into hours, minutes and seconds.
   */
  private long  secondsLeft;

  /**
   * Wheel that calls back into the HWMIWheelControlView methods below; created in initRewardView.
   */
  private HWMWheelControlLayout wheelControlView;

  public HWMRewardView(Context context, HWMIHome iHome, HWMRewardViewType viewType) {

    super(context);
    this.context = context;
    this.iHome = iHome;
    this.rewardViewType = viewType;

    // Gift type draws 5, 6 or 7 from getRandomFreeCoinsNumber; any other type gets a fixed 2.
    this.giftCoinsNumber = viewType == HWMRewardViewType.kTypeRewardViewGift ? getRandomFreeCoinsNumber() : 2;
    // Gift type gets 1 or 0 from getRandomFreeRevelationNumber; any other type gets 0.
    this.giftRevelationNumber = viewType == HWMRewardViewType.kTypeRewardViewGift ? getRandomFreeRevelationNumber() : 0;

    // Must run after the fields above are set, since building the view reads context.
    initView();
  }

  // INIT VIEW

  private void initView() {
    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Cached here because initRewardView and the coin code size things in dp.
    this.dp = metrics.density;

    setOrientation(LinearLayout.VERTICAL);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    setPadding((int)(0 * this.dp), (int)(0 * this.dp), (int)(0 * this.dp), (int)(0 * this.dp));

    setBackgroundColor(ContextCompat.getColor(context, R.color.HWMTransparentBlack));
    // Swallow touches so the views behind stay inactive
    setOnTouchListener(
        new OnTouchListener() {
          public boolean onTouch(View v, MotionEvent e) {
            return true;
          }
        }
    );

    // Main Relative View
    this.mainRelativeLayout = new RelativeLayout(context);
    // This LinearLayout's only child; coin images are later added to it so they can be placed
    // freely by X and Y.
    LayoutParams mainRelativeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    addView(this.mainRelativeLayout, mainRelativeLayoutParams);

    // Top Bar
    initTopBar();

    // Reward View
    initRewardView();
  }

  // INIT TOP BAR

  private void initTopBar() {
    final DisplayMetrics metrics = getResources().getDisplayMetrics();
    final float dp = metrics.density;

    this.mainMainContainerLayout = new LinearLayout(getContext());
    this.mainMainContainerLayout.setOrientation(LinearLayout.VERTICAL);
    this.mainMainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
    // Vertical column holding the 50dp top bar and, below it, the weighted reward area.
    this.mainRelativeLayout.addView(this.mainMainContainerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    LinearLayout topBarLayout = new LinearLayout(getContext());
    topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
    topBarLayout.setBackgroundColor(Color.TRANSPARENT);
    {
      int heightInPixels = (int) (50.0f * metrics.density);
      int heightInDp = LinearLayout.LayoutParams.MATCH_PARENT;
      // The first argument is the width (MATCH_PARENT) and the second the height of 50dp, whatever
      // the local names say.
      LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(heightInDp, heightInPixels);
      this.mainMainContainerLayout.addView(topBarLayout, linearLayoutParams);
    }

    RelativeLayout fightGemsCounterLayout = new RelativeLayout(getContext());
    LinearLayout.LayoutParams fightGemsCounterLayoutParams;
    {
      // Gem counter is 90dp wide with a 10dp gap from the left edge.
      int counterWidth = (int) (90.0f * metrics.density);
      int counterHeight = LinearLayout.LayoutParams.MATCH_PARENT;
      fightGemsCounterLayoutParams = new LinearLayout.LayoutParams(counterWidth, counterHeight);
      int counterLeftMargin = (int) (10.0f * metrics.density);
      int counterTopMargin = 0;
      int counterRightMargin = 0;
      int counterBottomMargin = 0;
      fightGemsCounterLayoutParams.setMargins(counterLeftMargin, counterTopMargin, counterRightMargin, counterBottomMargin);
      topBarLayout.addView(fightGemsCounterLayout, fightGemsCounterLayoutParams);
    }

    {
      this.fightGemsCounterImageView = new ImageView(getContext());
      this.fightGemsCounterImageView.setImageResource(R.drawable.icrevelationscounter);
      int backgroundImageViewWidth = LinearLayout.LayoutParams.MATCH_PARENT;
      int backgroundImageViewHeight = LinearLayout.LayoutParams.MATCH_PARENT;
      RelativeLayout.LayoutParams backgroundImageViewParams = new RelativeLayout.LayoutParams(backgroundImageViewWidth, backgroundImageViewHeight);
      int leftMargin = 0;
      // Image is inset 5dp from the top and 1dp from the bottom while the number's text view fills
      // the whole box over it.
      int topMargin = (int) (5.0f * metrics.density);
      int rightMargin = 0;
      int bottomMargin = (int) (1.0f * metrics.density);
      backgroundImageViewParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
      fightGemsCounterLayout.addView(this.fightGemsCounterImageView, backgroundImageViewParams);
    }

    {
      this.fightGemsCounterTextView = new TextView(getContext());
      this.fightGemsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightGems()));
      this.fightGemsCounterTextView.setTextSize(15.0f);
      // 18dp left padding shifts the centred number to the right inside the 90dp box.
      this.fightGemsCounterTextView.setPadding((int) (18.0f * metrics.density), 0, 0, 0);
      this.fightGemsCounterTextView.setGravity(Gravity.CENTER);
      this.fightGemsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      Typeface customFont = HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf");
      this.fightGemsCounterTextView.setTypeface(customFont);
      int backgroundTextViewWidth = LinearLayout.LayoutParams.MATCH_PARENT;
      int textViewHeight = LinearLayout.LayoutParams.MATCH_PARENT;
      RelativeLayout.LayoutParams backgroundTextViewParams = new RelativeLayout.LayoutParams(backgroundTextViewWidth, textViewHeight);
      int bottomMargin = (int)(2.f * metrics.density);
      backgroundTextViewParams.bottomMargin = bottomMargin;
      fightGemsCounterLayout.addView(this.fightGemsCounterTextView, backgroundTextViewParams);
    }

    {
      LinearLayout backgroundLayout = new LinearLayout(getContext());
      int backgroundLayoutWidth = 0;
      int backgroundLayoutHeight = LinearLayout.LayoutParams.MATCH_PARENT;
      // Zero width with weight 1 makes this empty layout take all spare width, pushing the coin
      // counter to the right edge.
      LinearLayout.LayoutParams backgroundLayoutParams = new LinearLayout.LayoutParams(backgroundLayoutWidth, backgroundLayoutHeight, 1.f);
      topBarLayout.addView(backgroundLayout, backgroundLayoutParams);
    }

    RelativeLayout fightCoinsCounterLayout = new RelativeLayout(getContext());
    LinearLayout.LayoutParams fightCoinsCounterLayoutParams;
    {
      // Coin counter mirrors the gem counter: 90dp wide, 10dp gap from the right edge.
      int counterWidth = (int)(90.0f * metrics.density);
      int counterHeight = LinearLayout.LayoutParams.MATCH_PARENT;
      fightCoinsCounterLayoutParams = new LinearLayout.LayoutParams(counterWidth, counterHeight);
      int counterLeftMargin = 0;
      int counterTopMargin = 0;
      int counterRightMargin = (int)(10.0f * metrics.density);
      int counterBottomMargin = 0;
      fightCoinsCounterLayoutParams.setMargins(counterLeftMargin, counterTopMargin, counterRightMargin, counterBottomMargin);
      topBarLayout.addView(fightCoinsCounterLayout, fightCoinsCounterLayoutParams);
    }

    {
      this.fightCoinsCounterImageView = new ImageView(getContext());
      this.fightCoinsCounterImageView.setImageResource(R.drawable.iccoinscounter);
      int backgroundImageViewWidth = LinearLayout.LayoutParams.MATCH_PARENT;
      int backgroundImageViewHeight = LinearLayout.LayoutParams.MATCH_PARENT;
      RelativeLayout.LayoutParams backgroundImageViewParams = new RelativeLayout.LayoutParams(backgroundImageViewWidth, backgroundImageViewHeight);
      int leftMargin = 0;
      int topMargin = (int)(5.0f * metrics.density);
      int rightMargin = 0;
      int bottomMargin = (int)(1.0f * metrics.density);
      backgroundImageViewParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
      fightCoinsCounterLayout.addView(this.fightCoinsCounterImageView, backgroundImageViewParams);
    }

    {
      this.fightCoinsCounterTextView = new TextView(getContext());
      // Value at construction; coinAnimation updates it as coins arrive.
      this.fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
      this.fightCoinsCounterTextView.setTextSize(15.0f);
      this.fightCoinsCounterTextView.setPadding((int)(18.0f * metrics.density), 0, 0, 0);
      this.fightCoinsCounterTextView.setGravity(Gravity.CENTER);
      this.fightCoinsCounterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      Typeface customFont = HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf");
      this.fightCoinsCounterTextView.setTypeface(customFont);
      int textViewWidth = LinearLayout.LayoutParams.MATCH_PARENT;
      int textViewHeight = LinearLayout.LayoutParams.MATCH_PARENT;
      RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(textViewWidth, textViewHeight);
      int leftMargin = 0;
      int topMargin = 0;
      int rightMargin = 0;
      int bottomMargin = (int)(2.f * metrics.density);
      textViewParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
      fightCoinsCounterLayout.addView(this.fightCoinsCounterTextView, textViewParams);
    }
  }

  // INIT REWARD VIEW

  private void initRewardView() {
    LinearLayout rewardLayout = new LinearLayout(this.context);
    rewardLayout.setOrientation(VERTICAL);
    // Height 0 with weight 1 lets this area fill the container's height left under the 50dp top
    // bar.
    rewardLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.f));
    rewardLayout.setPadding((int)(10 * this.dp), (int)(0 * this.dp), (int)(10 * this.dp), (int)(0 * this.dp));
    this.mainMainContainerLayout.addView(rewardLayout);

    LinearLayout topLayout = new LinearLayout(this.context);
    // Weights 0.1, 0.6 and 0.2 add up to 0.9, so the wheel gets 0.6 / 0.9, two thirds of the
    // height, with spacers above and below.
    topLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.1f));
    rewardLayout.addView(topLayout);

    // Passing this makes the reward view the wheel's source for slice data and reward callbacks.
    this.wheelControlView = new HWMWheelControlLayout(this.context, this);
    this.wheelControlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f));
    rewardLayout.addView(this.wheelControlView);

    LinearLayout bottomLayout = new LinearLayout(this.context);
    bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.2f));
    rewardLayout.addView(bottomLayout);

    // ANIMATE VIEW

    setAlpha(0.f);

    // Zero-length move that parks the wheel two of its own heights lower (fill-after keeps it
    // there) until show() slides it back; it needs wheelControlView, so it must follow its
    // creation.
    preHideElements(Boolean.FALSE);
  }

  // UTILS

  private String getTimeLeftString() {
    // For example 3725 seconds gives 5 seconds, 62 % 60 = 2 minutes and 1 hour, rendered as
    // 01:02:05.
    int seconds = (int) (this.secondsLeft % 60L);
    int minutes = (int) (this.secondsLeft / 60L % 60L);
    int hours = (int) (this.secondsLeft / 3600L % 60L);

    String timeString = "";

    String nextButtonTitle = this.context.getString(R.string.kNextButtonTitle);
    String bonusInString = this.context.getString(R.string.kBonusIn);

    timeString += (nextButtonTitle + " " + bonusInString + ": " + formatNumber(hours) + ":" + formatNumber(minutes) + ":" + formatNumber(seconds));

    return timeString;
  }

  /**
   * Pads to two digits: 7 becomes "07", 12 stays "12".
   */
  private String formatNumber(int number) {
    if (number < 10) {
      return "0" + number;
    } else {
      return String.valueOf(number);
    }
  }

  private int getRandomFreeCoinsNumber() {
    // Thresholds on the draw: below 500 gives 5 coins, 500 to 799 gives 6, anything higher gives
    // 7.
    int randomNumber = HWMUtility.randomIntBetween(0, 1000);

    if (randomNumber < 500) {
      return 5;
    } else if (randomNumber < 800) {
      return 6;
    } else {
      return 7;
    }
  }

  private int getRandomFreeRevelationNumber() {
    // Draws below 500 give one revelation, the rest none.
    int randomNumber = HWMUtility.randomIntBetween(0, 1000);

    if (randomNumber < 500) {
      return 1;
    } else {
      return 0;
    }
  }

  // SHOW / HIDE

  public void show() {
    // Fades the overlay from the alpha 0 set in initRewardView to 1 in 200ms, then slides the
    // wheel up.
    this.animate().alpha(1).setDuration(ANIMATION_ALPHA_DURATION).setListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {}

          @Override
          public void onAnimationEnd(Animator animation) {
            showElements(Boolean.TRUE);
          }

          @Override
          public void onAnimationCancel(Animator animation) {}

          @Override
          public void onAnimationRepeat(Animator animation) {}
        }
    );
  }

  private void showElements(Boolean animated) {
    int duration = !animated ? 0 : ANIMATION_TRANSLATION_DURATION;

    // Y runs from two wheel heights below (2.0 relative to self) back to its laid-out place,
    // undoing preHideElements.
    TranslateAnimation animation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 2.0f,
        Animation.RELATIVE_TO_SELF, 0.0f
    );
    animation.setDuration(duration);
    // Keeps the end state after the animation, so the wheel does not snap back to the offset.
    animation.setFillAfter(true);
    wheelControlView.startAnimation(animation);
  }

  private void preHideElements(Boolean animated) {
    int duration = !animated ? 0 : ANIMATION_TRANSLATION_DURATION;

    // Reverse of showElements: from its place to two of its own heights lower.
    TranslateAnimation animation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 2.0f
    );
    animation.setDuration(duration);
    animation.setFillAfter(true);
    wheelControlView.startAnimation(animation);
  }

  private void hideView() {
    // Moves the wheel down by the full height of this view with translationY, then fades the
    // overlay, then removes it; each step starts only in the previous step's end callback.
    this.wheelControlView.animate().translationY(getHeight()).setDuration(ANIMATION_TRANSLATION_DURATION).setListener(
        new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {}

          @Override
          public void onAnimationEnd(Animator wheelAnimator) {
            animate().alpha(0).setDuration(ANIMATION_ALPHA_DURATION).setListener(
                new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animation) {}

                  @Override
                  public void onAnimationEnd(Animator animation) {
                    iHome.removeRewardView();
                  }

                  @Override
                  public void onAnimationCancel(Animator animation) {}

                  @Override
                  public void onAnimationRepeat(Animator animation) {}
                }
            );
          }

          @Override
          public void onAnimationCancel(Animator animation) {}

          @Override
          public void onAnimationRepeat(Animator animation) {}
        }
    );
  }

  // INTERFACE

  @Override
  public int getColorForSlice(int index) {
    // Colour per slice index 0 to 6; any other index yields 0, which is a fully transparent
    // colour.
    int color = 0;

    switch (index) {
      case 0: // Purple
        color = Color.rgb(133, 76, 178);
        break;
      case 1: // Blue
        color = Color.rgb(63, 121, 194);
        break;
      case 2: // Green
        color = Color.rgb(97, 197, 114);
        break;
      case 3: // Yellow
        color = Color.rgb(246, 221, 96);
        break;
      case 4: // Orange
        color = Color.rgb(235, 153, 72);
        break;
      case 5: // Red
        color = Color.rgb(224, 65, 64);
        break;
      case 6: // Pink
        color = Color.rgb(224, 92, 172);
        break;
    }

    return color;
  }

  @Override
  public Size getImageSizeForSlice(int index) {
    // Slice image size per index 0 to 6; any other index yields null.
    Size size = null;

    switch (index) {
      case 0: // Purple
        size = new Size(55, 55);
        break;
      case 1: // Blue
        size = new Size(40, 40);
        break;
      case 2: // Green
        size = new Size(55, 43);
        break;
      case 3: // Yellow
        size = new Size(55, 55);
        break;
      case 4: // Orange
        size = new Size(55, 43);
        break;
      case 5: // Red
        size = new Size(40, 40);
        break;
      case 6: // Pink
        size = new Size(55, 43);
        break;
    }

    return size;
  }

  @Override
  public void updateText(int index) {
    // The field is still null until the HWMWheelControlLayout constructor returns, so callbacks
    // before that are skipped.
    if (this.wheelControlView != null) {
      // Shows the same number that giveCoinReward will credit, since both read getSliceValue.
      String text = String.valueOf(getSliceValue(index));
      this.wheelControlView.updateText(text);
    }
  }

  @Override
  public void giveCoinReward(int index) {
    int coinsReward = getSliceValue(index);

    // Valid slices are worth 20 to 100; an out-of-range index gives 0 and no animation.
    if (coinsReward > 0) {
      animateCoins(coinsReward);
    }
  }

  private void animateCoins(int coinsCount) {
    // At most 40 coin images are animated, each one worth ratio coins
    int coinView = 40;
    // Each image carries ratio coins, so images times ratio equals the reward: 100 coins gives 40
    // images of 2.5, while 20 coins gives 20 images of max(1, 0.5) = 1.
    final double ratio = Math.max(1.f, (double)coinsCount / (double)coinView);
    int removeValidation = 0;

    final int nCoins = Math.min(coinsCount, coinView);
    // Bound to the calling thread's Looper; all coin starts are queued on it.
    Handler mainHandler = new Handler();
    for (int i = removeValidation;i < nCoins;i++) {
      ImageView coinImageView = new ImageView(getContext());
      coinImageView.setImageResource(R.drawable.hwmsolocoin);
      // Added invisible and shown only when its delayed animation starts.
      coinImageView.setAlpha(0.f);

      int coinWidth = (int)(22.0f * this.dp);
      int coinHeight = (int)(22.0f * this.dp);
      RelativeLayout.LayoutParams coinImageViewParams = new RelativeLayout.LayoutParams(coinWidth, coinHeight);
      // Every coin is added now; each one removes itself after its flight.
      mainRelativeLayout.addView(coinImageView, coinImageViewParams);

      final int index = i;
      final ImageView finalCoinImageView = coinImageView;
      int timeRandom = 30;
      int delay = 200;
      // Coins start in sequence: coin i waits 200 + 30 * i ms, so with 40 coins the last starts at
      // 1370ms.
      mainHandler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              // Only the coin with index nCoins - 1 is flagged last, and it is also the last to
              // start.
              coinAnimation(finalCoinImageView, (index == (nCoins - 1)), ratio);
            }
          },
          (index * timeRandom + delay));
    }

  }

  private void coinAnimation(final ImageView coinImageView, final boolean isLastToAnimate, final double ratio) {
    coinImageView.setAlpha(1.f);

    int[] wheelImagePosition = new int[2];
    wheelControlView.getLocationOnScreen(wheelImagePosition);

    int[] fightCoinsCounterImagePosition = new int[2];
    fightCoinsCounterImageView.getLocationOnScreen(fightCoinsCounterImagePosition);

    // Starts at the wheel's horizontal centre, 20% of its height below its top, using screen
    // coordinates.
    coinImageView.setX(wheelImagePosition[0] + wheelControlView.getWidth() / 2.f);
    coinImageView.setY(wheelImagePosition[1] + wheelControlView.getHeight() * 0.2f);

    long duration = 300;
    int delay = 0;
    int centerCoinDecrement = (int)(14 * this.dp);
    // Flies in a straight line for 300ms to the coin counter image's position, raised by 14dp.
    coinImageView.animate().x(fightCoinsCounterImagePosition[0] + delay).y(fightCoinsCounterImagePosition[1] - centerCoinDecrement).setDuration(duration).setInterpolator(new LinearInterpolator()).withEndAction(
        new Runnable() {
          @Override
          public void run() {

            // Fades for 200ms and then detaches the image, so the layout does not keep finished
            // coins.
            coinImageView.animate().alpha(0).setDuration(200).withEndAction(
                new Runnable() {
                  @Override
                  public void run() {
                    mainRelativeLayout.removeView(coinImageView);
                  }
                }
            ).start();

            // Credits ratio coins per landed coin; both flags are true only for the final coin.
            HWMUserManager.getInstance().addCurrentUserFightCoins(ratio, isLastToAnimate, isLastToAnimate);

            // Counter is rewritten on each landing, so the total rises step by step.
            fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));

            double soundIntervalSec = 0.24f;
            // The first coin always plays the sound; later ones play only when the elapsed time
            // since lastSoundDate exceeds 0.24.
            if (lastSoundDate == null || HWMUtility.getElapsedTimeBetweenDate(new Date(), lastSoundDate) > soundIntervalSec) {
              lastSoundDate = new Date();
              HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeIncrementationCoin);
            }

            if (isLastToAnimate) {
              // After the last coin, the host's top bar is refreshed and the exit starts 200ms
              // later.
              iHome.refreshHomeTopBar();

              new Handler().postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      hideView();
                    }
                  },
                  200
              );
            }
          }
        }
    ).start();
  }

  @Override
  public int getNumberOfSlices() {
    // Must match the slice cases 0 to 6 in the colour, size, image and value methods.
    return 7;
  }

  @Override
  public int getImageForSlice(int index) {
    // Drawable per slice; any other index yields 0.
    int drawable = 0;

    switch (index) {
      case 0: // Purple
        drawable = R.drawable.hwmcoins4;
        break;
      case 1: // Blue
        drawable = R.drawable.hwmcoins1;
        break;
      case 2: // Green
        drawable = R.drawable.hwmcoins2;
        break;
      case 3: // Yellow
        drawable = R.drawable.hwmcoins5;
        break;
      case 4: // Orange
        drawable = R.drawable.hwmcoins2;
        break;
      case 5: // Red
        drawable = R.drawable.hwmcoins1;
        break;
      case 6: // Pink
        drawable = R.drawable.hwmcoins2;
        break;
    }

    return drawable;
  }

  @Override
  public float getMaxAngularSpeed() {
    // Speed cap the wheel reads for its spin.
    return 35.f;
  }

  /**
   * Coins per slice, shared by updateText and giveCoinReward; any other index is worth 0.
   */
  private int getSliceValue(int index) {
    int value = 0;

    switch (index) {
      case 0: // Purple
        value = 60;
        break;
      case 1: // Blue
        value = 20;
        break;
      case 2: // Green
        value = 40;
        break;
      case 3: // Yellow
        value = 100;
        break;
      case 4: // Orange
        value = 40;
        break;
      case 5: // Red
        value = 20;
        break;
      case 6: // Pink
        value = 40;
        break;
    }

    return value;
  }
}
