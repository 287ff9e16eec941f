/*
 * Builds a full-screen end-of-match panel with the result title, both players' scores for five
 * rounds, and reward and follow-up buttons, and runs the coin-collection animation. The
 * constructor builds the parts in a fixed order because initScoreSummaryView sets the title texts
 * and the coinsCollected value that initBottomActionButtons reads. The panel starts transparent
 * with its inner container scaled to zero. show fades it in and then pops the container open, and
 * hide shrinks it away before calling back. Collecting a reward marks the match, slides a counter
 * bar into view, flies coin images into it while crediting the user manager, then swaps the
 * collect buttons for play-again and share.
 */
package com.torbenor.petitbac.views.gameOverview;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.parse.ParseUser;
import com.welvato.utils.views.AutoResizeTextView;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIAnimationCompletion;
import com.torbenor.petitbac.interfaces.HWMIGameOverview;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMReliefAnswersView;
import com.torbenor.petitbac.views.common.HWMReliefButton;

import java.util.Date;
import java.util.Map;

/**
 * Although this is a LinearLayout, all visible content sits in relativeContainerLayout, and every
 * scale animation targets that container. The outer view only carries the background, the alpha
 * fade and touch blocking.
 */
public class HWMGameResultView extends LinearLayout {


	/**
	 * Receives every user action from this panel; each use checks it for null, so the panel still
	 * works without a listener.
	 */
	private HWMIGameOverview iGameOverview;
	private HWMMatch match;
	private Context context;
	/**
	 * Scale factor multiplied into every size written in dp, e.g. (int)(50*dp) for the 50dp title
	 * row.
	 */
	private float dp;
	private RelativeLayout relativeContainerLayout;
	private LinearLayout linearContainerLayout;
	/**
	 * Main title; titleBorderTextView below is a copy drawn in the relief colour 4dp lower and
	 * underneath it. Both get their text only in initScoreSummaryView.
	 */
	private AutoResizeTextView titleTextView;
	private AutoResizeTextView titleBorderTextView;
	/**
	 * Base reward: 30 for victory, 20 for draw, 10 for defeat or give-up. It stays 0 when there is
	 * no current user, and initBottomActionButtons then skips the collect buttons.
	 */
	private int coinsCollected;
	private HWMReliefButton playAgainButton;
	private HWMReliefButton shareButton;
	private HWMReliefButton collectButton;
	/**
	 * Counter bar held 50dp above the container's top edge; it slides down during collection and
	 * back up after the last coin.
	 */
	private LinearLayout topBarLayout;
	private HWMReliefButton tripleCollectButton;
	private ImageView fightCoinsCounterImageView;
	private TextView fightCoinsCounterTextView;
	/**
	 * Multiplier chosen by the collect button pressed (1 or 3); collectReward reads it to compute
	 * the coin total and pick the start position.
	 */
	private int ratioCollect;
	/**
	 * Time the coin sound last played, used to throttle it while many coins land in quick
	 * succession.
	 */
	private Date lastSoundDate;

	public HWMGameResultView(Context context, HWMMatch match, HWMIGameOverview iGameOverview) {
		super(context);
		this.context = context;
		// Invisible until show() animates alpha to 1.
		this.setAlpha(0);
		this.match = match;
		this.iGameOverview = iGameOverview;
		dp = HWMConstants.getDp(context);
		// The same centred, match-parent params object is reused for both inner containers below.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.setLayoutParams(params);
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true consumes every touch, so taps on the panel background never reach
				// views behind it.
				return true;
			}
		});
		this.initBackground();
		relativeContainerLayout = new RelativeLayout(context);
		this.addView(relativeContainerLayout, params);

		/*
		 * Linear layout container
		 */
		linearContainerLayout = new LinearLayout(context);
		linearContainerLayout.setOrientation(LinearLayout.VERTICAL);
		relativeContainerLayout.addView(linearContainerLayout,params);
		// Order matters: initScoreSummaryView sets the title texts and coinsCollected, which
		// initBottomActionButtons checks. initFakeTopBar runs after the linear container is added
		// so the bar is drawn above it.
		this.initTitle();
		this.initPlayerScoreView();
		this.initScoreSummaryView();
		this.initBottomActionButtons();
		this.initFakeTopBar();
		// Non-premium users get a blank 50dp strip at the bottom of the column, which pushes the
		// content above it up.
		if (!HWMUserManager.getInstance().isPremium()){
			LinearLayout emptyBottomView = new LinearLayout(this.getContext());
			LinearLayout.LayoutParams emptyBottomViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(50*dp));
			linearContainerLayout.addView(emptyBottomView,emptyBottomViewParams);
		}

		// Hide elements and show it after animation
		this.hideElements();
	}

	private void initBackground() {
		this.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.HWMGameOveviewResultGameBackgroundColor));
	}

	/**
	 * Title row 50dp high. It stacks the relief copy and the main title in a RelativeLayout, and
	 * puts a close glyph at the top right.
	 */
	private void initTitle() {
		RelativeLayout titleLayout = new RelativeLayout(this.getContext());
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50*dp));
		linearContainerLayout.addView(titleLayout,titleLayoutParams);

		// Border title
		titleBorderTextView = new AutoResizeTextView(this.getContext());
		titleBorderTextView.setTextSize(35);
		titleBorderTextView.setSingleLine();
		titleBorderTextView.setMaxLines(1);
		titleBorderTextView.setMinTextSize(20f);
		titleBorderTextView.setEllipsize(TextUtils.TruncateAt.END);
		titleBorderTextView.setGravity(Gravity.CENTER);
		// Added before titleTextView, so it is drawn underneath. The 4dp downward shift leaves its
		// edge showing below the white text as a relief.
		titleBorderTextView.setY((int)(4*dp));
		titleBorderTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.HWMGameOveviewResultGameTitleReliefColor));
		titleBorderTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoUltra.otf"));
		RelativeLayout.LayoutParams titleBorderTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleBorderTextViewParams.setMargins((int)(8*dp),(int)(5*dp),(int)(8*dp),(int)(5*dp));
		titleLayout.addView(titleBorderTextView,titleBorderTextViewParams);

		// Title
		titleTextView = new AutoResizeTextView(this.getContext());
		titleTextView.setTextSize(35);
		titleTextView.setSingleLine();
		titleTextView.setMaxLines(1);
		titleTextView.setMinTextSize(20f);
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.white));
		titleTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoUltra.otf"));
		RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleTextViewParams.setMargins((int)(8*dp),(int)(5*dp),(int)(8*dp),(int)(5*dp));
		titleLayout.addView(titleTextView,titleTextViewParams);

		// Button exit
		TextView closeButton = new TextView(this.getContext());
		// The default click sound is turned off.
		closeButton.setSoundEffectsEnabled(false);
		closeButton.setText(R.string.fa_times);
		closeButton.setTextSize(30);
		closeButton.setTextColor(ContextCompat.getColor(this.getContext(),R.color.white));
		closeButton.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/fontawesome-webfont.ttf"));
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing is left to the overview callback; without one the button does nothing.
				if (iGameOverview != null){
					iGameOverview.closeGameResult();
				}
			}
		});
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams((int)(40*dp),(int)(40*dp));
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeButtonParams.topMargin = (int)(10*dp);
		closeButtonParams.rightMargin = (int)(10*dp);
		titleLayout.addView(closeButton,closeButtonParams);

	}

	private void initPlayerScoreView() {
		// Fixed 90dp row showing the two players; the 65 argument is passed through as given.
		HWMGameOverviewPlayerScoreView playerScoreView = new HWMGameOverviewPlayerScoreView(this.getContext(),this.match, this.iGameOverview, 65 );
		LinearLayout.LayoutParams playerScoreViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(90*dp));
		linearContainerLayout.addView(playerScoreView,playerScoreViewParams);
	}

	private void initScoreSummaryView() {
		HWMReliefAnswersView reliefAnswersView = new HWMReliefAnswersView(this.getContext());
		reliefAnswersView.setTitle(this.getContext().getString(R.string.kResultsScore), null);
		reliefAnswersView.hideTotalBar();
		// Height 0 with weight 1 makes the score box take all height left over by the fixed-height
		// rows.
		LinearLayout.LayoutParams reliefAnswersViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
		reliefAnswersViewLayoutParams.setMargins((int)(20*dp),0,(int)(20*dp),(int)(5*dp));
		linearContainerLayout.addView(reliefAnswersView,reliefAnswersViewLayoutParams);
		
		HWMUser currentUser = HWMUser.getParseCurrentUser();
		// Without a current user the method stops here. The round rows are never built, the title
		// texts stay empty and coinsCollected stays 0.
		if (currentUser == null){
			return;
		}
		HWMUser opponentUser = this.match.getOpponentUser();

		LinearLayout answerLayout = new LinearLayout(this.getContext());
		answerLayout.setOrientation(LinearLayout.VERTICAL);
		answerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		reliefAnswersView.addCustomView(answerLayout);
		
		// Exactly five rounds, indices 0 to 4, each getting one equal-height tappable row.
		for (int i = 0; i < 5; i++){
			HWMSet set = this.match.getSet(i);
			Map<String,Integer> setScores = set.getSetScores();
			int currentUserScore = 0;
			// A player missing from the set's score map is shown with 0 rather than causing a
			// lookup failure.
			if (setScores.containsKey(currentUser.getObjectId())){
				currentUserScore = setScores.get(currentUser.getObjectId());
			}
			int opponentUserScore = 0;
			// A null opponent also scores 0, so the right column shows 0 for every round.
			if (opponentUser != null && setScores.containsKey(opponentUser.getObjectId())){
				opponentUserScore = setScores.get(opponentUser.getObjectId());
			}
			LinearLayout linearLayout = new LinearLayout(this.getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
			linearLayout.setLayoutParams(linearLayoutLayoutParams);
			linearLayout.setSoundEffectsEnabled(false);
			final int roundNumber = i;
			// Tapping anywhere on a round row asks the overview to show that round (index 0 to 4).
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (iGameOverview != null) {
						iGameOverview.showRound(roundNumber, true);
					}
				}
			});
			answerLayout.addView(linearLayout);


			// Score layout
			LinearLayout scoreLayout = new LinearLayout(this.getContext());
			scoreLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams scoreLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1);
			scoreLayout.setLayoutParams(scoreLayoutLayoutParams);
			linearLayout.addView(scoreLayout);

			// Left score
			TextView leftScoreTextView = new TextView(this.getContext());
			leftScoreTextView.setText(String.valueOf(currentUserScore));
			leftScoreTextView.setTextSize(28);
			leftScoreTextView.setPadding((int)(8*dp),0,0,0);
			leftScoreTextView.setGravity(Gravity.CENTER);
			leftScoreTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.HWMGameOveviewResultGameScoreColor));
			// Highlight rule: a score is coloured when it beats the other one, or when both are
			// equal and above zero. Examples: 12 vs 8 highlights only the left; 5 vs 5 highlights
			// both; 0 vs 0 highlights neither.
			if (currentUserScore > opponentUserScore || (currentUserScore == opponentUserScore && currentUserScore > 0 )){
				leftScoreTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.HWMGameRegularAnswerColor));
			}
			leftScoreTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
			LinearLayout.LayoutParams leftScoreTextViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
			scoreLayout.addView(leftScoreTextView,leftScoreTextViewParams);

			// Details layout
			LinearLayout detailsLayout = new LinearLayout(this.getContext());
			detailsLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams((int)(150*dp),LayoutParams.MATCH_PARENT);
			scoreLayout.addView(detailsLayout,detailsLayoutParams);



			// Title
			TextView titleTextView = new TextView(this.getContext());
			// Labels are 1-based: set index 0 shows as round 1.
			titleTextView.setText(this.getContext().getString(R.string.kRoundNumber) + " " + String.valueOf(i+1));
			titleTextView.setTextSize(15);
			titleTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			titleTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.HWMGameOveviewResultGameRoundTitleColor));
			titleTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
			LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1);
			detailsLayout.addView(titleTextView,titleTextViewParams);

			// Letter
			String chosenLetter = set.getChosenLetter();
			HWMAutoResizeTextView letterTextView = new HWMAutoResizeTextView(this.getContext());
			// The letter is upper-cased, and a dash replaces it when the set has no chosen letter.
			letterTextView.setText(this.getContext().getString(R.string.kLetter) + " " + ((chosenLetter != null) ? chosenLetter.toUpperCase() : "-"));
			letterTextView.setSingleLine(false);
			letterTextView.setMaxLines(2);
			letterTextView.setTextSize(12);
			letterTextView.setMinTextSize(8f);
			letterTextView.setEllipsize(TextUtils.TruncateAt.END);
			// Negative extra spacing pulls the two allowed lines closer together when the label
			// wraps.
			letterTextView.setLineSpacing(-5*dp,1);
			letterTextView.setGravity(Gravity.CENTER | Gravity.TOP);
			letterTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
			letterTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.HWMHomeGamesCellTextGrayColor));
			LinearLayout.LayoutParams letterTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0,1);
			detailsLayout.addView(letterTextView,letterTextViewParams);

			// Right score
			TextView rightScoreTextView = new TextView(this.getContext());
			rightScoreTextView.setText(String.valueOf(opponentUserScore));
			rightScoreTextView.setTextSize(28);
			rightScoreTextView.setPadding(0,0,(int)(8*dp),0);
			rightScoreTextView.setGravity(Gravity.CENTER);
			rightScoreTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.HWMGameOveviewResultGameScoreColor));
			// Same rule as the left score from the opponent's side, so a positive tie colours both
			// sides.
			if (opponentUserScore > currentUserScore || (currentUserScore == opponentUserScore && currentUserScore > 0)){
				rightScoreTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.HWMGameRegularAnswerColor));
			}
			rightScoreTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
			LinearLayout.LayoutParams rightScoreTextViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
			scoreLayout.addView(rightScoreTextView,rightScoreTextViewParams);


			// Separator
			if (i < 4){
				LinearLayout separatorLayout = new LinearLayout(this.getContext());
				separatorLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(),R.color.HWMGameAnswersBackgroundBorderColor));
				LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(1*dp));
				separatorLayoutParams.leftMargin = (int)(17*dp);
				separatorLayoutParams.rightMargin = (int)(17*dp);
				linearLayout.addView(separatorLayout, separatorLayoutParams);
			}

		}
		
		int resultTitleTextViewId;
		HWMUser winner = this.match.getWinner();
		// A give-up by either player takes priority over the winner, giving Game Over with 10
		// coins whoever won.
		if ((this.match.getCurrentUserState() == HWMMatchState.HWMMatchDoneGiveUp) || (this.match.getOpponentUserState() == HWMMatchState.HWMMatchDoneGiveUp)){
			resultTitleTextViewId = R.string.kGameOver;
			this.coinsCollected = 10;
		}
		else if (winner == currentUser){
			resultTitleTextViewId = R.string.kVictory;
			this.coinsCollected = 30;
			ImageView victoryImageView = new ImageView(this.getContext());
			victoryImageView.setAdjustViewBounds(true);
			victoryImageView.setScaleType(ImageView.ScaleType.FIT_START);
			victoryImageView.setImageResource(R.drawable.bgvictory);
			RelativeLayout.LayoutParams victoryImageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			victoryImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			victoryImageView.setLayoutParams(victoryImageViewLayoutParams);
			// Inserted at index 0 of the relative container so the victory image sits behind the
			// linear content, aligned to the top.
			relativeContainerLayout.addView(victoryImageView,0);
		}
		else if (winner == opponentUser){
			resultTitleTextViewId = R.string.kDefeat;
			this.coinsCollected = 10;
		}
		else{
			resultTitleTextViewId = R.string.kDraw;
			this.coinsCollected = 20;
		}
		// Both title views get the same upper-cased text so the relief copy lines up with the main
		// title.
		this.titleTextView.setText(this.getContext().getString(resultTitleTextViewId).toUpperCase());
		this.titleBorderTextView.setText(this.getContext().getString(resultTitleTextViewId).toUpperCase());

	}

	private void initBottomActionButtons() {
		LinearLayout bottomActionButtonsLayout = new LinearLayout(this.getContext());
		bottomActionButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams bottomActionButtonsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(55*dp));
		bottomActionButtonsLayoutParams.setMargins((int)(20*dp),(int)(5*dp),(int)(20*dp),(int)(10*dp));
		linearContainerLayout.addView(bottomActionButtonsLayout,bottomActionButtonsLayoutParams);

		// If the reward was already collected for this Parse user, or there is nothing to collect,
		// play-again and share are shown at once.
		if (this.match.hasCollectedReward(ParseUser.getCurrentUser()) || this.coinsCollected == 0){
			this.initPlayAgainButton(bottomActionButtonsLayout, false);
			this.initShareButton(bottomActionButtonsLayout, false);
		}
		else{
			// Collect buttons are added first. Play-again and share follow at scale 0 and GONE, so
			// they take no space until coinAnimation reveals them.
			this.initCollectButtons(bottomActionButtonsLayout);
			this.initPlayAgainButton(bottomActionButtonsLayout, true);
			this.initShareButton(bottomActionButtonsLayout, true);
		}
	}

	private void initPlayAgainButton(LinearLayout parentView, boolean hidden) {
		this.playAgainButton = new HWMReliefButton(this.getContext());
		this.playAgainButton.setTitle(this.getContext().getString(R.string.kPlayAgainButtonTitle).toUpperCase(), R.color.white);
		this.playAgainButton.setMainColor(R.color.HWMGameOveviewPlayAgainButtonBackgroundColor);
		this.playAgainButton.setReliefColor(R.color.HWMGameOveviewPlayAgainButtonReliefBackgroundColor);
		this.playAgainButton.setAction(new HWMIAction() {
			@Override
			public void onClick() {
				// The button is disabled before the hand-off to the overview.
				playAgainButton.setDisabled();
				if (iGameOverview != null){
					iGameOverview.playAgain(true);
				}
			}
		});
		// Hidden buttons start at scale 0 as well as GONE, so making them visible later lets them
		// grow from nothing.
		if (hidden){
			this.playAgainButton.setScaleX(0);
			this.playAgainButton.setScaleY(0);
			this.playAgainButton.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams playAgainButtonLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1);
		parentView.addView(playAgainButton,playAgainButtonLayoutParams);
	}


	private void initShareButton(LinearLayout parentView, boolean hidden) {
		this.shareButton = new HWMReliefButton(this.getContext());
		// The share button shows only an icon, with a -2dp offset passed to the relief button.
		this.shareButton.setIconWithoutTitle(R.string.fa_share_bis, 20f, (int) (-2 * dp));
		this.shareButton.setMainColor(R.color.HWMFacebookColor);
		this.shareButton.setReliefColor(R.color.HWMFacebookReliefColor);
		this.shareButton.setAction(new HWMIAction() {
			@Override
			public void onClick() {
				if (iGameOverview != null) {
					iGameOverview.shareOnFacebook();
				}
			}
		});
		if (hidden) {
			this.shareButton.setScaleX(0);
			this.shareButton.setScaleY(0);
			this.shareButton.setVisibility(View.GONE);
		}
		// Fixed 40dp width with a 10dp gap on the left; play-again takes the rest through weight
		// 1.
		LinearLayout.LayoutParams shareButtonLayoutParams = new LinearLayout.LayoutParams((int) (40 * dp), LayoutParams.MATCH_PARENT);
		shareButtonLayoutParams.setMargins((int) (10 * dp), 0, 0, 0);
		parentView.addView(this.shareButton, shareButtonLayoutParams);
	}

	private void initCollectButtons(LinearLayout parentView) {
		this.collectButton = new HWMReliefButton(this.getContext());
		this.collectButton.setTitle(this.getResources().getString(R.string.kCollect).toUpperCase(),R.color.white);
		this.collectButton.setMainColor(R.color.HWMRandomColor);
		this.collectButton.setReliefColor(R.color.HWMRandomReliefColor);
		this.collectButton.setTitleAtTop(20);
		// Shows the base amount, e.g. 30 after a victory.
		this.collectButton.addAdditionalImageAndTextAtBottom(R.drawable.hwmsolocoin, 50, String.valueOf(this.coinsCollected), 20, false);
		this.collectButton.setAction(new HWMIAction() {
			@Override
			public void onClick() {
				// Both buttons are disabled before collecting, so a second tap cannot start
				// another collection.
				ratioCollect = 1;
				collectButton.setDisabled();
				tripleCollectButton.setDisabled();
				collectReward();
			}
		});
		// The row is split by weight: 0.65 for the single collect and 0.35 for the bonus, with 5dp
		// between them.
		LinearLayout.LayoutParams collectButtonLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context,0,LayoutParams.MATCH_PARENT,0.65f,0,0,5,0);
		parentView.addView(this.collectButton,collectButtonLayoutParams);

		this.tripleCollectButton = new HWMReliefButton(this.getContext());
		this.tripleCollectButton.setTitle(R.string.kBonusX3, R.color.white);
		this.tripleCollectButton.setMainColor(R.color.HWMYellowColor);
		this.tripleCollectButton.setReliefColor(R.color.HWMYellowReliefColor);
		this.tripleCollectButton.setTitleAtTop(20);
		// Shows three times the base, e.g. 90 for a 30-coin victory.
		this.tripleCollectButton.addAdditionalImageAndTextAtBottom(R.drawable.hwmsolocoin, 50, String.valueOf(3*this.coinsCollected), 20, true);
		this.tripleCollectButton.setAction(new HWMIAction() {
			@Override
			public void onClick() {
				// This handler only sets the ratio and asks the overview for a rewarded video.
				// collectReward is not called here, so ratioCollect stays 3 for whatever later
				// calls it.
				ratioCollect = 3;
				collectButton.setDisabled();
				tripleCollectButton.setDisabled();
				if (iGameOverview != null){
					iGameOverview.showRewardedVideoAd(null);
				}
			}
		});
		LinearLayout.LayoutParams tripleCollectButtonLayoutParams = HWMUtility.getLinearLayoutParamsWithMargins(context,0,LayoutParams.MATCH_PARENT,0.35f,5,0,0,0);
		parentView.addView(this.tripleCollectButton,tripleCollectButtonLayoutParams);

		// Re-enables the bonus button right after it is set up.
		this.refreshTripleButton();
	}

	private void initFakeTopBar() {
		this.topBarLayout = new LinearLayout(this.getContext());
		this.topBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.topBarLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(),R.color.HWMMainDarkColor));
		RelativeLayout.LayoutParams topBarLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(50*dp));
		topBarLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// A -50dp top margin equal to the bar's height places it just above the container's top
		// edge.
		topBarLayoutLayoutParams.setMargins(0,(int)(-50*dp),0,0);
		this.relativeContainerLayout.addView(this.topBarLayout,topBarLayoutLayoutParams);

		RelativeLayout rankingLayout = new RelativeLayout(this.getContext());
		LinearLayout.LayoutParams rankingLayoutLayoutParams = new LinearLayout.LayoutParams((int)(90*dp), LinearLayout.LayoutParams.MATCH_PARENT);
		rankingLayoutLayoutParams.setMargins((int)(10 * this.dp),0,0,0);
		rankingLayout.setSoundEffectsEnabled(false);
		this.topBarLayout.addView(rankingLayout,rankingLayoutLayoutParams);

		ImageView rankingImageView = new ImageView(this.getContext());
		rankingImageView.setImageResource(R.drawable.icrevelationscounter);
		RelativeLayout.LayoutParams rankingImageViewParams= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rankingImageViewParams.setMargins(0,(int)(5*dp),0,(int)(1*dp));
		rankingLayout.addView(rankingImageView,rankingImageViewParams);

		TextView rankingTextView = new TextView(this.getContext());
		HWMUser rankingUser = HWMUser.getParseCurrentUser();
		// Shows the user's rankingPoints value, or a dash when there is no current user.
		rankingTextView.setText((rankingUser != null) ? String.valueOf(rankingUser.get("rankingPoints")) : "-");
		rankingTextView.setTextSize(15);
		rankingTextView.setPadding((int)(18*dp),0,0,0);
		rankingTextView.setGravity(Gravity.CENTER);
		rankingTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.white));
		rankingTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
		RelativeLayout.LayoutParams rankingTextViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rankingTextViewParams.bottomMargin = (int)(2*dp);
		rankingLayout.addView(rankingTextView,rankingTextViewParams);

		LinearLayout emptyBlankLayout = new LinearLayout(this.getContext());
		// Weight-1 spacer that pushes the coins counter to the right edge and the ranking counter
		// to the left.
		LinearLayout.LayoutParams emptyBlankLayoutLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
		this.topBarLayout.addView(emptyBlankLayout,emptyBlankLayoutLayoutParams);

		RelativeLayout coinsLayout = new RelativeLayout(this.getContext());
		LinearLayout.LayoutParams coinsLayoutLayoutParams = new LinearLayout.LayoutParams((int)(90*dp), LinearLayout.LayoutParams.MATCH_PARENT);
		coinsLayoutLayoutParams.setMargins(0,0,(int)(10 * this.dp),0);
		coinsLayout.setSoundEffectsEnabled(false);
		this.topBarLayout.addView(coinsLayout,coinsLayoutLayoutParams);

		this.fightCoinsCounterImageView = new ImageView(this.getContext());
		this.fightCoinsCounterImageView.setImageResource(R.drawable.iccoinscounter);
		RelativeLayout.LayoutParams fightCoinsCounterImageViewParams= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		fightCoinsCounterImageViewParams.setMargins(0,(int)(5*dp),0,(int)(1*dp));
		coinsLayout.addView(this.fightCoinsCounterImageView,fightCoinsCounterImageViewParams);

		this.fightCoinsCounterTextView = new TextView(this.getContext());
		// Starting balance; coinAnimation refreshes this text as each coin lands.
		this.fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
		this.fightCoinsCounterTextView.setTextSize(15);
		this.fightCoinsCounterTextView.setPadding((int)(18*dp),0,0,0);
		this.fightCoinsCounterTextView.setGravity(Gravity.CENTER);
		this.fightCoinsCounterTextView.setTextColor(ContextCompat.getColor(this.getContext(),R.color.white));
		this.fightCoinsCounterTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoMedium.otf"));
		RelativeLayout.LayoutParams fightCoinsCounterTextViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		fightCoinsCounterTextViewParams.bottomMargin = (int)(2*dp);
		coinsLayout.addView(this.fightCoinsCounterTextView,fightCoinsCounterTextViewParams);
	}

	/**
	 * Public so the overview can re-enable the bonus button. It does nothing when no collect
	 * buttons were built (already collected or zero coins).
	 */
	public void refreshTripleButton() {
		if (this.tripleCollectButton != null){
			this.tripleCollectButton.setEnabled();
		}
	}

	public void show() {
		// Fades the whole panel in over 500ms, and only then pops the container open, so content
		// never appears before the background.
		this.animate().alpha(1).setDuration(500).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				showElements();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

	private void showElements(){
		// Scales the container from 0 to 1 about its centre in 200ms; fill-after keeps it at full
		// size afterwards.
		ScaleAnimation showResultPopUpAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		showResultPopUpAnimation.setDuration(200);
		showResultPopUpAnimation.setFillAfter(true);
		relativeContainerLayout.startAnimation(showResultPopUpAnimation);
	}

	private void hideElements(){
		// Zero duration plus fill-after leaves the container at scale 0 straight away, so only the
		// background shows during the fade-in.
		ScaleAnimation showResultPopUpAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		showResultPopUpAnimation.setDuration(0);
		showResultPopUpAnimation.setFillAfter(true);
		relativeContainerLayout.startAnimation(showResultPopUpAnimation);
	}

	public void hide(final HWMIAnimationCompletion iAnimationCompletion) {
		// Hide animation
		ScaleAnimation hideAnimation1 = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		hideAnimation1.setDuration(150);
		hideAnimation1.setFillAfter(true);
		hideAnimation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Second stage starts from 1.2 to match the first stage's end, then shrinks to 0
				// in 250ms.
				ScaleAnimation hideAnimation2 = new ScaleAnimation(1.2f, 0, 1.2f, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				hideAnimation2.setDuration(250);
				hideAnimation2.setFillAfter(true);
				hideAnimation2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The completion callback fires only after both stages, once the container
						// is fully collapsed.
						if (iAnimationCompletion != null){
							iAnimationCompletion.onAnimationComplete();
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				relativeContainerLayout.startAnimation(hideAnimation2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		relativeContainerLayout.startAnimation(hideAnimation1);
	}



	public void collectReward() {
		// The match is marked as collected before any animation, so a panel built later for the
		// same match takes the no-collect branch.
		this.match.setHasCollectedReward(ParseUser.getCurrentUser(), true);
		// Moves the bar down by its own height, from its -50dp spot into view over the top of the
		// content.
		this.topBarLayout.animate().yBy(this.topBarLayout.getHeight()).setDuration(300).start();
		Handler coinsHandler = new Handler();
		// The 500ms wait lets the 300ms bar slide finish before coins start flying toward its
		// counter.
		coinsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The total is ratio times base, e.g. 3*30 = 90 for the bonus. Coins start from
				// the coin image of the button that was pressed.
				animateCoins(ratioCollect*coinsCollected,(ratioCollect == 1) ? collectButton.getCoinImagePosition() : tripleCollectButton.getCoinImagePosition());
			}
		}, 500);
	}

	private void animateCoins(int coins, final Point startPoint) {
		// At most 40 coins are animated, each one then carries a share of the total
		final double coinsRatio = Math.max(1.0, (double) coins / 40);
		final int nCoins = (int) Math.min(coins,40);
		Handler coinHandler = new Handler();
		for (int ic = 0; ic < nCoins; ic++){
			final ImageView coinImageView = new ImageView(this.getContext());
			coinImageView.setImageResource(R.drawable.hwmsolocoin);
			// Each coin image is added at once but kept transparent until its turn, so waiting
			// coins stay invisible.
			coinImageView.setAlpha(0);
			RelativeLayout.LayoutParams coinImageViewParams = new RelativeLayout.LayoutParams((int)(22*dp),(int)(22*dp));
			relativeContainerLayout.addView(coinImageView, coinImageViewParams);

			final int i = ic;
			// Start times are staggered 30ms apart after a 200ms lead: the first coin goes at
			// 200ms and the 40th at 1370ms.
			coinHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only the final coin is flagged; it credits with both flags set and starts
					// the wrap-up animations.
					coinAnimation(startPoint,coinImageView,i == nCoins-1,coinsRatio);
				}
			},ic*30+200);
		}
	}

	private void coinAnimation(final Point startPoint, final ImageView coinImageView,final boolean isLast, final double coinsRatio) {
		coinImageView.setAlpha(1);
		final int []endLocation = new int[2];
		// Target is the counter icon's position as reported by getLocationOnScreen.
		this.fightCoinsCounterImageView.getLocationOnScreen(endLocation);
		coinImageView.setX(startPoint.x);
		// Starts 20dp above the button's coin image.
		coinImageView.setY(startPoint.y-(20*dp));
		// Linear 300ms flight ending 14dp above the counter icon's reported top.
		coinImageView.animate().x(endLocation[0]).y(endLocation[1]-(int)(14*dp)).setDuration(300).setInterpolator(new LinearInterpolator()).withEndAction(new Runnable() {
			@Override
			public void run() {
				// After landing, the coin fades out over 200ms and is then removed from the
				// container, so the flown images do not pile up.
				coinImageView.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
					@Override
					public void run() {
						relativeContainerLayout.removeView(coinImageView);
					}
				}).start();
				// Each landing coin adds its share (coinsRatio), so the credited total equals the
				// collected amount. isLast is passed for both flags.
				HWMUserManager.getInstance().addCurrentUserFightCoins(coinsRatio,isLast,isLast);
				fightCoinsCounterTextView.setText(String.valueOf(HWMUserManager.getInstance().getCurrentUserFightCoins()));
				// The coin sound plays only if none has played yet or more than 0.24 has elapsed
				// by HWMUtility's measure. Coins landing 30ms apart therefore don't each play it.
				if (lastSoundDate == null || HWMUtility.getElapsedTimeBetweenDate(new Date(),lastSoundDate) > 0.24f){
					lastSoundDate = new Date();
					HWMSoundManager.playSound(getContext(), HWMSoundType.kSoundTypeIncrementationCoin);
				}
				// Once the last coin lands, the bar slides back up, and both collect buttons bulge
				// to 115% and then shrink to nothing.
				if (isLast){
					topBarLayout.animate().yBy(-topBarLayout.getHeight()).setDuration(300).start();
					collectButton.animate().scaleX(1.15f).scaleY(1.15f).setDuration(80).withEndAction(new Runnable() {
						@Override
						public void run() {
							collectButton.animate().scaleX(0).scaleY(0).setDuration(120).withEndAction(new Runnable() {
								@Override
								public void run() {
									collectButton.setVisibility(View.GONE);
								}
							}).start();
						}
					}).start();

					tripleCollectButton.animate().scaleX(1.15f).scaleY(1.15f).setDuration(80).withEndAction(new Runnable() {
						@Override
						public void run() {
							tripleCollectButton.animate().scaleX(0).scaleY(0).setDuration(120).withEndAction(new Runnable() {
								@Override
								public void run() {
									tripleCollectButton.setVisibility(View.GONE);
									// Both buttons are still at scale 0 from initPlayAgainButton
									// and initShareButton. Making them visible here and scaling to
									// 1.15 then 1.0 gives a pop-in where the collect buttons were.
									shareButton.setVisibility(View.VISIBLE);
									playAgainButton.setVisibility(View.VISIBLE);
									shareButton.animate().scaleX(1.15f).scaleY(1.15f).setDuration(120).withEndAction(new Runnable() {
										@Override
										public void run() {
											shareButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(80).start();
										}
									}).start();
									playAgainButton.animate().scaleX(1.15f).scaleY(1.15f).setDuration(120).withEndAction(new Runnable() {
										@Override
										public void run() {
											playAgainButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(80).start();
										}
									}).start();

								}
							}).start();
						}
					}).start();
				}
			}
		}).start();
	}

}
