/*
 * Builds a horizontal game bar with three parts from left to right: a speed-up button, a weighted
 * progress bar that shows the letter title and a seconds counter, and a bonus-time button. The
 * caller sets the total time with setStartTime and then calls setTimeLeft again and again. Each
 * call posts work that caches the bar's width on its first run and shrinks the bar by raising the
 * right margin of its two layers. Each button disables itself when tapped and then forwards the
 * tap to the HWMIPlaySet delegate, which may be null. At the end of construction the bonus button
 * is disabled if the user has fewer fight coins than the bonus costs.
 */
package com.torbenor.petitbac.views.playSet;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIPlaySet;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.views.common.HWMReliefButton;

public class HWMGamePlaySetProgressBarView extends LinearLayout {

	// PRIVATE FIELDS DECLARATION
	/** Progress Bar Container ***/
	private RelativeLayout progressBarReliefLayout;
	/**
	 * Image layer of the bar. Its right margin is always moved together with
	 * progressBarReliefLayout's, so the border and the fill shrink at the same pace.
	 */
	private RelativeLayout progressBarMainLayout;
	/** Time Left TextView ***/
	private TextView timeLeftTextView;
	/** Speed Up Button ***/
	private HWMReliefButton speedUpButton;
	/** Bonus Time Button ***/
	public HWMReliefButton timeBonusButton;
	/** Delegate ***/
	private HWMIPlaySet iPlaySet;
	/** Screen density ***/
	private float dp;
	/** ProgressBar Frame ***/
	private double progressBarWidth = -1;
	/** Total Number of Seconds ***/
	private int startTime;

	// CONSTRUCTOR
	// ************************************************

	public HWMGamePlaySetProgressBarView(Context context, HWMIPlaySet newPlaySet, String letter) {
		super(context);

		// May be null; both button handlers check it before forwarding a tap.
		iPlaySet = newPlaySet;
		// Must be set before initView, because every size built there multiplies dp. For example,
		// 35 * dp becomes 70 px when dp is 2.
		dp = HWMConstants.getDp(this.getContext());

		initView(letter);
	}

	// INITIALIZATION
	// ************************************************

	private void initView(String letter) {
		// Initialize General Layout
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.HWMMainDarkColor));

		// Speed Up Button
		initSpeedUpButton();
		// ProgressBar
		initProgressBar(letter);
		// Bonus Time Button
		initTimeBonusButton();

		// Must run after initTimeBonusButton, because it dereferences timeBonusButton, which is
		// null until then.
		updateTimeBonusButtonStatus();
	}

	private void initSpeedUpButton() {
		// Speed Up Button Container
		LinearLayout speedUpButtonContainer = new LinearLayout(getContext());
		// Fixed 50 dp slot. The 35 dp button inside, with its 10 dp left and 5 dp right margins,
		// fills exactly 50 dp.
		addView(speedUpButtonContainer, new LinearLayout.LayoutParams((int) (dp * 50), ViewGroup.LayoutParams.MATCH_PARENT));

		// Speed Up Button
		speedUpButton = new HWMReliefButton(getContext());
		speedUpButton.setIconWithoutTitle(R.string.fa_chevron_left, 17, (int) (-2 * dp));
		speedUpButton.setMainColor(R.color.HWMGamePlaySpeedUpButtonBackgroundColor);
		speedUpButton.setReliefColor(R.color.HWMGamePlaySpeedUpButtonReliefBackgroundColor);
		speedUpButton.setReliefSize(4);
		speedUpButton.setAction(new HWMIAction() {
			@Override
			public void onClick() {
				// Disabled before forwarding the tap; within this class only enableSpeedUpButton
				// turns it back on.
				speedUpButton.setDisabled();
				if (iPlaySet != null) {
					iPlaySet.onSpeedUpTime();
				}
			}
		});

		// Add Speed Up Button
		LinearLayout.LayoutParams speedUpButtonLayoutParams = new LinearLayout.LayoutParams((int) (35 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
		speedUpButtonLayoutParams.setMargins((int) (10 * dp), (int) (5 * dp), (int) (5 * dp), (int) (4 * dp));
		speedUpButtonContainer.addView(speedUpButton, speedUpButtonLayoutParams);
	}

	private void initTimeBonusButton() {
		// Bonus Time Button Container
		LinearLayout bonusTimeButtonContainer = new LinearLayout(getContext());
		// Same 50 dp slot width as the speed-up side, so the progress bar stays centred between
		// the two buttons.
		addView(bonusTimeButtonContainer, new LinearLayout.LayoutParams((int) (50 * dp), ViewGroup.LayoutParams.MATCH_PARENT));

		// Bonus Time Button
		timeBonusButton = new HWMReliefButton(getContext());
		timeBonusButton.setIconWithoutTitle(R.string.fa_clock, 20, (int) (-1 * dp));
		timeBonusButton.setMainColor(R.color.HWMPlayProgressBarTimeBonusBackgroundColor);
		timeBonusButton.setReliefColor(R.color.HWMPlayProgressBarTimeBonusBackgroundReliefColor);
		timeBonusButton.setReliefSize(4);
		timeBonusButton.setAction(new HWMIAction() {
			@Override
			public void onClick() {
				// Nothing in this class re-enables this button; updateTimeBonusButtonStatus can
				// only disable it.
				timeBonusButton.setDisabled();
				if (iPlaySet != null) {
					iPlaySet.addBonusTimeIfPossible();
				}
			}
		});

		// Add Bonus Time Button
		LinearLayout.LayoutParams timeBonusButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35 * dp));
		timeBonusButtonLayoutParams.setMargins((int) (5 * dp), (int) (5 * dp), (int) (10 * dp), (int) (3 * dp));
		bonusTimeButtonContainer.addView(timeBonusButton, timeBonusButtonLayoutParams);
	}

	public void disableSpeedUpButton() {
		if (speedUpButton != null)
			speedUpButton.setDisabled();
	}

	public void enableSpeedUpButton() {
		if (speedUpButton != null)
			speedUpButton.setEnabled();
	}

	private void initProgressBar(String letter) {

		// Below Jelly Bean the code uses setBackgroundDrawable; from Jelly Bean on it uses
		// setBackground, the API level where setBackground was added.
		int sdk = android.os.Build.VERSION.SDK_INT;

		// Container
		RelativeLayout progressBarContainer = new RelativeLayout(getContext());
		// Zero width with weight 1 lets the bar take whatever width the two 50 dp button slots
		// leave.
		LinearLayout.LayoutParams progressBarContainerLayout = new LinearLayout.LayoutParams(0, (int) (35 * dp), 1);
		progressBarContainerLayout.setMargins((int) (5 * dp), (int) (5 * dp), (int) (5 * dp), (int) (5 * dp));
		addView(progressBarContainer, progressBarContainerLayout);

		progressBarReliefLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams progressBarReliefLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The -1 argument equals RelativeLayout.TRUE. Anchoring the layer to the left makes a
		// growing right margin shrink it toward the left.
		progressBarReliefLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		progressBarContainer.addView(progressBarReliefLayout, progressBarReliefLayoutParams);
		GradientDrawable progressBarReliefGradient = new GradientDrawable();
		progressBarReliefGradient.setColor(ContextCompat.getColor(getContext(), R.color.HWMGamePlayProgressBarBorderColor));
		progressBarReliefGradient.setCornerRadius(10);

		if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			progressBarReliefLayout.setBackgroundDrawable(progressBarReliefGradient);
		} else {
			progressBarReliefLayout.setBackground(progressBarReliefGradient);
		}

		progressBarMainLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams progressBarMainLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The 3 dp bottom margin leaves a strip of the border-coloured relief layer visible under
		// the image layer.
		progressBarMainLayoutParams.setMargins(0, 0, 0, (int) (3 * dp));
		progressBarContainer.addView(progressBarMainLayout, progressBarMainLayoutParams);

		ImageView progressBarBackgroundImage = new ImageView(getContext());
		progressBarBackgroundImage.setAdjustViewBounds(true);
		// CENTER_CROP crops the image instead of stretching it as the layer narrows.
		progressBarBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		progressBarBackgroundImage.setImageResource(R.drawable.hwmmatchtimeprogressbar);
		progressBarMainLayout.addView(progressBarBackgroundImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Time Left TextView
		timeLeftTextView = new TextView(getContext());
		timeLeftTextView.setText("1");
		timeLeftTextView.setTextSize(20);
		timeLeftTextView.setGravity(Gravity.CENTER);
		timeLeftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		timeLeftTextView.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
		RelativeLayout.LayoutParams timeLeftTextViewLayoutParams = new RelativeLayout.LayoutParams((int) (40 * dp), ViewGroup.LayoutParams.MATCH_PARENT);
		// Keeps the counter in a 40 dp slot on the right end of the bar.
		timeLeftTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		timeLeftTextView.setLayoutParams(timeLeftTextViewLayoutParams);
		// Index 0 puts the counter first in drawing order, before the relief and image layers
		// added earlier.
		progressBarContainer.addView(timeLeftTextView, 0);

		// Title TextView
		String title = getContext().getString(R.string.kLetter) + " " + letter;
		TextView progressBarTitle = new TextView(getContext());
		progressBarTitle.setText(title.toUpperCase());
		progressBarTitle.setTextSize(18);
		progressBarTitle.setGravity(Gravity.CENTER);
		progressBarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.HWMGamePlayProgressBarTitleColor));
		progressBarTitle.setTypeface(HWMFontManager.getTypeface(getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
		// Added last and sized to the whole container, so the title is drawn over the other
		// children.
		progressBarContainer.addView(progressBarTitle, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// MAIN FUNCTIONS
	// ************************************************

	public void setStartTime(int newStartTime) {
		startTime = newStartTime;
	}

	public void setTimeLeft(final double newTimeLeft) {
		// Update ProgressBar
		post(new Runnable() {
			// Runs later on the UI thread, where layout params may be changed. The counter shows
			// the integer part of the time, so 14.7 appears as 14.
			public void run() {
				// First Call
				if (progressBarWidth == -1) {
					// Width is read once and kept. Later runs reuse it because the layer's own
					// width shrinks as its margin grows.
					progressBarWidth = progressBarMainLayout.getWidth();
				}

				double timePercent = 0;

				// When startTime is 0 or the time left is not positive, timePercent stays 0 and
				// the margin equals the full width, so the bar collapses.
				if (startTime > 0) {
					// Calculate progressBar right margin
					if (newTimeLeft > 0) {
						timePercent = (double) newTimeLeft / (double) startTime;
					}
				}

				// Worked example: startTime 60, time left 15 and width 400 give a timePercent of
				// 0.25 and a right margin of (int)(400 * 0.75) = 300.
				int progressBarNewRightMargin = (int) (progressBarWidth * (1 - timePercent));

				// Set Right Margins
				setRightMargin(progressBarMainLayout, progressBarNewRightMargin);
				setRightMargin(progressBarReliefLayout, progressBarNewRightMargin);
				// Update Time Left
				timeLeftTextView.setText(String.valueOf((int) newTimeLeft));
			}
		});
	}

	/*
	 * Set Right Margin
	 */
	private void setRightMargin(RelativeLayout layoutToUpdate, int rightMargin) {
		// The cast expects the layer's parent to be a RelativeLayout. Setting the params again
		// applies the new margin.
		RelativeLayout.LayoutParams layoutToUpdateParams = (RelativeLayout.LayoutParams) layoutToUpdate.getLayoutParams();
		layoutToUpdateParams.rightMargin = rightMargin;
		layoutToUpdate.setLayoutParams(layoutToUpdateParams);
	}

	private void setRightMargin(FrameLayout frameToUpdate, int rightMargin) {
		RelativeLayout.LayoutParams frameToUpdateParams = (RelativeLayout.LayoutParams) frameToUpdate.getLayoutParams();
		frameToUpdateParams.rightMargin = rightMargin;
		frameToUpdate.setLayoutParams(frameToUpdateParams);
	}

	public void updateTimeBonusButtonStatus() {
		// Only disables the button; a user with enough coins leaves it in whatever state it
		// already has.
		if (HWMUserManager.getInstance().getCurrentUserFightCoins() < HWMConstants.GAME_BONUS_TIME_FIGHT_COINS) {
			timeBonusButton.setDisabled();
		}
	}
}
