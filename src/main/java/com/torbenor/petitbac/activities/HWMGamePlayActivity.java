/*
 * Runs one timed round of a letter game for a set of a match held in the local cache, first
 * letting the user draw a letter if the set has none. With the letter known, it builds
 * accepted-answer tables and bonus-answer pools for the five questions, lays out one row per
 * question and starts a countdown with a metronome sound. Answers are scored when a field loses
 * focus, while joker answers, time bonuses and rewarded videos change the answers or the clock.
 * The round ends through saveAnswers, which runs once when time hits zero a second time, the
 * speed-up animation ends or the extra-time pop-up is closed. An optional tutorial stops the
 * clock, lifts views above a dark layer and restarts the round when it ends.
 */
package com.torbenor.petitbac.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.gameanalytics.sdk.GameAnalytics;
import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMExtraJokerPopUpViewType;
import com.torbenor.petitbac.enums.HWMSoundType;
import com.torbenor.petitbac.greendao.Match;
import com.torbenor.petitbac.interfaces.HWMIAction;
import com.torbenor.petitbac.interfaces.HWMIMatchSaver;
import com.torbenor.petitbac.interfaces.HWMIPlaySet;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.managers.HWMGreenDaoManager;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.managers.HWMMatchManager;
import com.torbenor.petitbac.managers.HWMSoundManager;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.managers.HWMUserPreferences;
import com.torbenor.petitbac.models.HWMAnswer;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMDatasAnswers;
import com.torbenor.petitbac.models.HWMDatasBonusAnswers;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.models.HWMUserAnswers;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;
import com.torbenor.petitbac.views.common.HWMReliefButton;
import com.torbenor.petitbac.views.gameOverview.HWMExtraTimePopUpView;
import com.torbenor.petitbac.views.playSet.HWMGamePlaySetProgressBarView;
import com.torbenor.petitbac.views.playSet.HWMQuestionContainerView;
import com.torbenor.petitbac.views.playSet.HWMRandomLetterView;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.reward.Yodo1MasRewardAd;
import com.yodo1.mas.reward.Yodo1MasRewardAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The progress bar and the extra-time pop-up are both built with this activity as the HWMIPlaySet
 * listener, which is how the overridden interface methods below reach it.
 */
public class HWMGamePlayActivity extends HWMBaseActivity implements HWMIPlaySet {

    /**
     * Seconds added by addBonusTime, for both a coin time bonus and a rewarded video; the result
     * is capped at startTime, so with startTime 60 and 10 s left the clock goes to 40, but with 45
     * s left it goes to 60, not 75.
     */
    private static final int EXTRA_TIME_FROM_REWARED_VIDEO = 30;

    private HWMSet set;
    /**
     * The cached match and the set being played, both taken from HWMLocalCache in onCreate; every
     * scoring method reads the chosen letter and the questions from set.
     */
    private HWMMatch match;
    /**
     * Accepted answers per question object id, built in initAnswers with only the answers that
     * start with the chosen letter; addAnswer passes the entry to getClosestAnswer for scoring.
     */
    private Map<String, HWMDatasAnswers> answersByDatasId;
    /**
     * Joker pools per question, split by points into regular, rare and super rare lists;
     * addJokerAnswer removes every answer it hands out, so a question never gets the same joker
     * answer twice.
     */
    private Map<String, HWMDatasBonusAnswers> remainingAnswersForBonusByDatasId;
    /**
     * The user's current answer for each question, keyed by object id; addAnswer keeps an entry
     * that scores more than the new try, and saveAnswers hands the whole object to
     * HWMMatchManager.
     */
    private HWMUserAnswers currentAnswers;
    /**
     * Density scale from HWMConstants.getDp; every pixel size in this class is a dp count
     * multiplied by it.
     */
    private float dp;
    /**
     * Rows in the order of set.getDatas(i), so position i here is the datas index used by
     * addAnswer and addJokerAnswer.
     */
    private List<HWMQuestionContainerView> questionContainerViews;
    /**
     * The highlighted row; the click and focus handlers move the highlight from it to the new row,
     * and the keyboard is hidden from its field before saving or showing a video.
     */
    private HWMQuestionContainerView currentQuestionContainerView;
    /**
     * System.nanoTime() at the start of play; onResume measures elapsed time from it, and
     * addBonusTime shifts it back so that elapsed time still matches timeLeft.
     */
    private long startPlayingDate;
    /**
     * Seconds left; the timer task takes 0.01 off every 10 ms and passes the value to the progress
     * bar, and 0 or less ends the round.
     */
    private double timeLeft;
    /**
     * Full round length in seconds; it caps bonus time and bounds the elapsed time in onResume.
     */
    private int startTime;
    /**
     * Runs the countdown task; stopTimer nulls it, and speedUpTime treats null as a stopped clock
     * and does nothing.
     */
    private Timer timer;
    /**
     * Plays the metronome sound every 2000 ms while the clock runs; stopped and recreated by
     * startMetronomeSound.
     */
    private Timer metronomeTimer;
    private TimerTask timerTask;
    private HWMGamePlaySetProgressBarView progressBar;
    private LinearLayout mainLayout;
    private RelativeLayout mainRelativeLayout;
    /**
     * Set true in start and cleared by the first saveAnswers call, so answers are saved and the
     * activity finished at most once even if several end paths fire.
     */
    private boolean canSaveAnswers;

    /**
     * Pop-up offering extra time or a bonus answer; extraJokerPopUpViewType tells the reward and
     * removal callbacks which of the two it offered.
     */
    private HWMExtraTimePopUpView extraJokerPopUpView;
    private HWMExtraJokerPopUpViewType extraJokerPopUpViewType;

    /**
     * Set the first time the clock hits zero, so the extra-time pop-up is offered once and the
     * next zero saves directly.
     */
    private boolean hasSeenExtraJokerPopUpTime;

    // Tutorial
    private Boolean tutorialIsActive = false;
    private Boolean shouldShowBubble2 = false;
    /**
     * When true, the next addBonusTimeIfPossible call shows tutorial bubble 3 and grants the time
     * bonus without charging coins.
     */
    private Boolean shouldShowBubble3 = false;
    private Boolean shouldShowBubble4 = false;
    /**
     * Dark layer over the whole screen during the tutorial; bubbles and lifted views go on it, and
     * the final play button removes it.
     */
    private RelativeLayout blackBackgroundLayout;
    /**
     * Params of the latest bubble, kept so callers can add centring rules after showBubble has
     * attached the view.
     */
    private RelativeLayout.LayoutParams bubbleParams;
    /**
     * The bubble on screen; each showBubble call replaces it, and click handlers remove it from
     * the dark layer before moving on.
     */
    private HWMAutoResizeTextView bubbleTextView;

    // Save tuto frame Origin
    private ArrayList<LinearLayout.LayoutParams> tutoViewOriginalParam = new ArrayList<>();
    private ArrayList<Integer> tutoViewOriginalFrameX = new ArrayList<>();
    private ArrayList<Integer> tutoViewOriginalFrameY = new ArrayList<>();
    private ArrayList<View> tutoViewUsedObjects = new ArrayList<>();
    private ArrayList<Object> tutoViewOriginalObjectsParents = new ArrayList<>();
    private ArrayList<Object> tutoViewPlaceholderObjects = new ArrayList<>();

    /**
     * True while a rewarded video plays, so the next onResume does not take the video's duration
     * off the clock; onResume resets it afterwards.
     */
    private boolean isWatchingRewardedVideo;
    /**
     * Question index of the last bonus-answer request, read when a rewarded video pays out an
     * answer.
     */
    int extraJokerPopUpContainerIndex;

    /**
     * Builds the screen from the intent; without matchId, without a setIndex or without a cached
     * match it finishes at once. If the set has no letter it shows the letter draw first and
     * starts play only when a letter comes back, otherwise play starts here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwmgameplay);

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainGameplayLayout);

        mainLayout = (LinearLayout) findViewById(R.id.mainPlaySetLayout);

        final ViewTreeObserver viewTreeObserver = mainLayout.getViewTreeObserver();
        // Tells whether the soft keyboard is open: the part of the root view below the visible
        // frame counts as keyboard, and more than 15% of the root height means open. For example,
        // a 2000 px root with visible bottom 1200 gives 800 px, over the 300 px limit, so every
        // row switches to its keyboard layout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mainLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;
                // Null until initQuestionContainerViews runs, since layout passes also happen
                // while the letter draw is showing.
                if (questionContainerViews != null)
                    for (HWMQuestionContainerView containerView : questionContainerViews) {
                        if (keypadHeight > screenHeight * 0.15) { // keyboard is opened
                            containerView.setLayoutForKeyboard();
                        } else {// keyboard is closed
                            containerView.setFullScreenLayout();
                        }
                    }
            }
        });

        dp = HWMConstants.getDp(this);

        Intent myCallingIntent = getIntent();
        String matchGreenDaoId = myCallingIntent.getStringExtra("matchId");
        int setIndex = myCallingIntent.getIntExtra("setIndex", -1);

        // Only the presence of matchId is checked; the match used is whatever HWMLocalCache
        // returns.
        if (matchGreenDaoId != null) {
            HWMMatch cachedMatch = HWMLocalCache.getInstance().retrieveMatch();
            if (cachedMatch != null && setIndex != -1) {
                match = cachedMatch;
                set = match.getSet(setIndex);

                // show set RandonLetterView
                if (set.getChosenLetter() == null) {
                    // The draw view fills the main layout; its callback returns the drawn letter,
                    // or null when the user cancels, which closes the activity.
                    HWMRandomLetterView randomLetterView = new HWMRandomLetterView(this, set.getCommonAlphabet(), new HWMRandomLetterView.HWMIRandomLetterView() {
                        @Override
                        public void randomLetterViewDidDisappearWithLetter(String letter) {
                            // If the set already holds a letter when the draw ends, that letter is
                            // kept and the drawn one is ignored.
                            if (set.getChosenLetter() == null) {
                                if (letter != null) {
                                    // Stored lower-cased and trimmed, the form that the startsWith
                                    // checks in initAnswers and the first-letter comparisons in
                                    // addAnswer test against.
                                    set.setChosenLetter(letter.toLowerCase().trim());

                                    startPlay();
                                } else {
                                    // user cancels
                                    finish();
                                }
                            } else {
                                startPlay();
                            }
                        }
                    });
                    mainLayout.addView(randomLetterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } else {
                    startPlay();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

        // The reward-ad listener is set up even on the paths that called finish above.
        initRewardedVideoAd();
    }

    /**
     * Recomputes timeLeft from wall time, because the Timer ticks need not match real time while
     * the app is away. Example: with startTime 60 and 25 s since startPlayingDate, timeLeft
     * becomes 35; more than 60 s gives 0. The first resume after a rewarded video skips this and
     * only clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isWatchingRewardedVideo) {
            // When app goes to Background : coming back to the gameplay we must substract the time spent in background
            double timeSpent = Math.abs(System.nanoTime() - startPlayingDate) / Math.pow(10, 9);
            // Anything longer than the full round clamps to zero instead of going negative.
            if (timeSpent < 0 || timeSpent > startTime) {
                timeLeft = 0;
            } else {
                timeLeft = startTime - timeSpent;
            }
        }
        isWatchingRewardedVideo = false;
    }

    /**
     * Runs on every focus change, so the tutorial starts on the first focus gain at which the user
     * is flagged for it, has not seen it and none is active; startTutorial returns early until the
     * round's views exist.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Start tuto
        if (HWMUserPreferences.getInstance().getBoolean("isNewUserDeserveTutorial", false) &&
                !HWMUserPreferences.getInstance().getBoolean("hasSeenGameTutorial", false) &&
                !tutorialIsActive) {

            startTutorial();

        }

    }

    /**
     * Needs the chosen letter, since initAnswers filters by it; a set missing a question or an
     * answer list closes the activity instead of starting.
     */
    private void startPlay() {
        if (initAnswers()) {
            initActivity();
            start();
        } else {
            finish();
        }
    }

    /**
     * For each of the five questions, builds the accepted-answer list and the joker pools. Every
     * JSON answer gets 1 point if it has 0, a capitalized display form and a cleaned lower-case
     * match form, and its alternatives are cleaned and dropped unless they start with the letter.
     * Returns false at the first missing question or answer array, leaving the maps partly filled.
     */
    private boolean initAnswers() {
        currentAnswers = new HWMUserAnswers();
        answersByDatasId = new HashMap<>();

        remainingAnswersForBonusByDatasId = new HashMap<>();

        for (int i = 0; i < 5; i++) {
            HWMDatas datas = set.getDatas(i);
            if (datas == null) return false;

            JSONArray a = datas.getAnswers();
            if (a == null) return false;

            HWMDatasAnswers resultsByUser = new HWMDatasAnswers();
            HWMDatasBonusAnswers bonusAnswers = new HWMDatasBonusAnswers();

            for (int j = 0; j < a.length(); j++) {
                try {
                    // optJSONObject gives null for entries that are not objects, which are
                    // skipped; an exception in one answer is logged and loses only that answer.
                    final JSONObject jsonAnswer = a.optJSONObject(j);
                    if (jsonAnswer != null) {
                        HWMAnswer answer = new HWMAnswer(jsonAnswer);
                        // A zero point value counts as a regular 1-point answer.
                        if (answer.point == 0) {
                            answer.point = 1;
                        }

                        answer.displayedAnswer = HWMUtility.capitalize(answer.answer, false);
                        answer.answer = HWMUtility.cleanString(answer.answer.toLowerCase());

                        // Cleans alternative answers and drops those not starting with the chosen letter
                        if (answer.otherAnswers != null) {
                            // Indexes are gathered first and removed afterwards, so the loop can
                            // still rewrite every entry in its cleaned form. With letter b and
                            // alternatives Bear, cat and Bee, index 1 is marked, all three are
                            // rewritten, then removing index 1 leaves the cleaned Bear and Bee.
                            Set<Integer> indexesToDelte = new HashSet<Integer>();
                            for (int k = 0; k < answer.otherAnswers.size(); k++) {
                                String otherAnswer = HWMUtility.cleanString(answer.otherAnswers.get(k)).toLowerCase();
                                if (!otherAnswer.startsWith(set.getChosenLetter())) {
                                    indexesToDelte.add(k);
                                }
                                answer.otherAnswers.set(k, otherAnswer);
                            }

                            // Remove from the highest index down so the remaining indexes stay valid
                            List<Integer> sortedIndexes = new ArrayList<>(indexesToDelte);
                            Collections.sort(sortedIndexes, Collections.reverseOrder());
                            for (Integer index : sortedIndexes) {
                                // intValue() selects remove(int), which removes by position;
                                // passing the Integer would call remove(Object) and look for an
                                // equal element.
                                answer.otherAnswers.remove(index.intValue());
                            }
                        }

                        // Answers worth something other than 1, 2 or 3 points still count for
                        // scoring but join no joker pool.
                        if (answer.answer.startsWith(set.getChosenLetter())) {
                            if (answer.point == 1) {
                                bonusAnswers.regularAnswers.add(answer);
                            } else if (answer.point == 2) {
                                bonusAnswers.rareAnswers.add(answer);
                            } else if (answer.point == 3) {
                                bonusAnswers.superRareAnswers.add(answer);
                            }
                            resultsByUser.answers.add(answer);
                        }
                    }
                } catch (Exception e) {
                    Log.d("FightList", e.toString());
                }
            }

            // Keyed by object id, the same key that addAnswer, addJokerAnswer and
            // initQuestionContainerViews look up.
            answersByDatasId.put(datas.getObjectId(), resultsByUser);
            remainingAnswersForBonusByDatasId.put(datas.getObjectId(), bonusAnswers);
        }
        return true;
    }

    private void initActivity() {
        initTopBar();
        initQuestionContainerViews();
    }

    private void initTopBar() {
        // The bar receives this activity twice, as context and as the HWMIPlaySet listener, plus
        // the letter it displays; it is 45 dp high.
        progressBar = new HWMGamePlaySetProgressBarView(this, this, set.getChosenLetter());
        mainLayout.addView(progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (45 * dp)));
    }

    /**
     * Registers one listener on the shared reward-ad instance and requests an ad. A failed open
     * and a close both request a new one, so an ad can be ready for the next offer.
     */
    private void initRewardedVideoAd() {
        Yodo1MasRewardAd.getInstance().setAdListener(new Yodo1MasRewardAdListener() {
            @Override
            public void onRewardAdLoaded(Yodo1MasRewardAd yodo1MasRewardAd) {

            }

            @Override
            public void onRewardAdFailedToLoad(Yodo1MasRewardAd yodo1MasRewardAd, Yodo1MasError yodo1MasError) {

            }

            @Override
            public void onRewardAdOpened(Yodo1MasRewardAd yodo1MasRewardAd) {

            }

            @Override
            public void onRewardAdFailedToOpen(Yodo1MasRewardAd yodo1MasRewardAd, Yodo1MasError yodo1MasError) {

                Yodo1MasRewardAd.getInstance().loadAd(HWMGamePlayActivity.this);
            }

            @Override
            public void onRewardAdClosed(Yodo1MasRewardAd yodo1MasRewardAd) {
                // For a bonus answer the clock and metronome restart here, because
                // showRewardedVideo stopped them only for that type.
                Yodo1MasRewardAd.getInstance().loadAd(HWMGamePlayActivity.this);

                if (extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
                    initTimer();
                    startMetronomeSound();
                }
            }

            @Override
            public void onRewardAdEarned(Yodo1MasRewardAd yodo1MasRewardAd) {

                GameAnalytics.addDesignEvent("DidWatchRewardedVideo:android");

                // Giving rewards

                // Remove extraJokerPopUpView
                mainRelativeLayout.removeView(extraJokerPopUpView);

                //Show keyboard
                if (currentQuestionContainerView != null) {
                    currentQuestionContainerView.setCurrentContainer();
                    currentQuestionContainerView.editText.requestFocus();
                    currentQuestionContainerView.editText.setFocusableInTouchMode(true);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(currentQuestionContainerView.editText, InputMethodManager.SHOW_FORCED);
                }

                if (extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
                    initTimer();
                    startMetronomeSound();
                    addJokerAnswer(extraJokerPopUpContainerIndex);
                } else if (extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime) {
                    addBonusTime();
                }
            }
        });
        // Requested right away so an ad can be loaded by the time a pop-up first offers one.
        Yodo1MasRewardAd.getInstance().loadAd(HWMGamePlayActivity.this);
    }

    private void initQuestionContainerViews() {

        // Rows get zero height and weight 1, so the five share the space left under the progress
        // bar equally.
        questionContainerViews = new ArrayList<>();
        LinearLayout questionsContainer = new LinearLayout(this);
        questionsContainer.setOrientation(LinearLayout.VERTICAL);
        questionsContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        questionsContainer.setPadding((int) (10 * dp), (int) (2 * dp), (int) (10 * dp), (int) (2 * dp));
        mainLayout.addView(questionsContainer);

        for (int i = 0; i < 5; i++) {
            final HWMDatas datas = set.getDatas(i);
            if (datas == null) {
                continue;
            }

            final int index = i;

            // Each row's bonus button asks for a joker answer for its own question index.
            final HWMQuestionContainerView questionContainerView = new HWMQuestionContainerView(this, datas, new HWMQuestionContainerView.HWMIQuestionContainerView() {
                @Override
                public void didTapAnswerBonusButton() {
                    addJokerAnswerIfPossible(index);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.f);
            params.setMargins(0, (int) (3 * dp), 0, (int) (3 * dp));
            questionContainerView.setLayoutParams(params);

            // disable bonus button if there's no more answers for the question
            HWMDatasBonusAnswers datasBonusAnswers = remainingAnswersForBonusByDatasId.get(datas.getObjectId());
            // Super rare answers are not counted, as addJokerAnswer never hands them out; a
            // question with only those starts with its button disabled.
            if (datasBonusAnswers != null && datasBonusAnswers.rareAnswers.size() + datasBonusAnswers.regularAnswers.size() == 0) {
                questionContainerView.disableBonusButton();
            }

            // Mark first container as current
            if (i == 0) {

                questionContainerView.setCurrentContainer();
                currentQuestionContainerView = questionContainerView;

            } else {
                questionContainerView.setNextContainer();
            }

            // Tapping a row makes it current: the old row returns to the plain state, and the new
            // row gets focus and a forced keyboard.
            questionContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestionContainerView != null) {

                        //Mark current as visited
                        currentQuestionContainerView.setNextContainer();

                        questionContainerView.setCurrentContainer();
                        questionContainerView.editText.requestFocus();
                        questionContainerView.editText.setFocusableInTouchMode(true);
                        currentQuestionContainerView = questionContainerView;

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(questionContainerView.editText, InputMethodManager.SHOW_FORCED);
                    }
                }
            });

            final int questionIndex = i;
            // Focus drives scoring: gaining focus moves the highlight to this row, and losing it
            // submits the field's text to addAnswer as a typed answer for this question.
            questionContainerView.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {

                        // Mark previous as visited
                        currentQuestionContainerView.setNextContainer();

                        questionContainerView.setCurrentContainer();
                        currentQuestionContainerView = questionContainerView;

                    } else {
                        addAnswer(questionContainerView.editText.getText().toString(), questionIndex, false);
                    }
                }
            });

            questionContainerView.editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Any edit turns the text black, removing the score colour until the answer is
                    // scored again; clearing the field also hides its points.
                    questionContainerView.editText.setTextColor(ContextCompat.getColor(HWMGamePlayActivity.this, R.color.black));

                    if (s.toString().trim().length() == 0) {
                        questionContainerView.hideAnswerPoints();
                    }
                }
            });
            questionsContainer.addView(questionContainerView);
            questionContainerViews.add(questionContainerView);
        }
    }

    /**
     * Resets the clock to the full answer time, starts the countdown and metronome, records the
     * set in the local database and opens the keyboard on the first row. Runs once after setup and
     * again when the tutorial ends, which restarts the round at full time and re-allows saving.
     */
    private void start() {
        canSaveAnswers = true;
        startPlayingDate = System.nanoTime();
        startTime = HWMConstants.APPLICATION_ANSWER_TIME;
        timeLeft = HWMConstants.APPLICATION_ANSWER_TIME;
        progressBar.setStartTime(HWMConstants.APPLICATION_ANSWER_TIME);
        initTimer();
        startMetronomeSound();

        // The database callback attaches the stored local match to the set; the round goes on
        // without waiting for it.
        HWMGreenDaoManager.getInstance().insertOrUpdateMatch(match.getObjectId(), set.getObjectId(), null, new HWMGreenDaoManager.HWMICompletion() {
            @Override
            public void onSuccess(Match localMatch) {
                set.setMatchToSynchronize(localMatch);
            }
        });

        // Show keyboard
        HWMQuestionContainerView questionContainerView = questionContainerViews.get(0);
        if (questionContainerView != null) {
            questionContainerView.editText.requestFocus();
            questionContainerView.editText.setFocusableInTouchMode(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(questionContainerView.editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * extraJokerPopUpViewType must be set before this call, since the pop-up is built with it.
     */
    public void showJokerExtraPopUpView() {
        extraJokerPopUpView = new HWMExtraTimePopUpView(this, this, extraJokerPopUpViewType);
        this.mainRelativeLayout.addView(extraJokerPopUpView);
        extraJokerPopUpView.show();
    }

    /**
     * Replaces any running countdown with a Timer firing every 10 ms that takes 0.01 s off
     * timeLeft and updates the bar. At zero it stops both timers, plays the end sound, then either
     * saves or, only on the first zero, shows the extra-time pop-up on the UI thread.
     */
    private void initTimer() {
        stopTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timeLeft -= 0.01;

                progressBar.setTimeLeft(timeLeft);

                // A tick arriving after stopTimer has cleared the field does nothing, so the end
                // of the round is handled once.
                if (timeLeft <= 0 && timer != null) {
                    stopTimer();

                    stopMetronomeSound();

                    HWMSoundManager.playSound(HWMGamePlayActivity.this, HWMSoundType.kSoundTypeTimerEnd);

                    // On a second zero the answers are saved straight from the timer's thread.
                    if (hasSeenExtraJokerPopUpTime) {
                        saveAnswers();
                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hasSeenExtraJokerPopUpTime = true;
                                // The type is set before the pop-up is built so it and the later
                                // reward and removal callbacks treat this as an extra-time offer.
                                extraJokerPopUpViewType = HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime;
                                showJokerExtraPopUpView();
                            }
                        });
                    }

                    // Cancels this task as well, so the old Timer has nothing left to run.
                    cancel();
                }
            }
        };

        //Declare the timer
        timer = new Timer();

        //Set the schedule function and rate
        timer.schedule(timerTask,
                /*Delay in milliseconds before task is to be executed*/
                0,
        /*Time in milliseconds between successive task executions.*/
                10);
    }

    /**
     * Nulling the field is what the timer task and speedUpTime check to know the clock is stopped;
     * purge drops the cancelled tasks.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    /**
     * Stops any earlier metronome first so two never overlap, then plays the sound at once and
     * every two seconds.
     */
    private void startMetronomeSound() {

        stopMetronomeSound();

        TimerTask metronomeTask = new TimerTask() {
            @Override
            public void run() {

                HWMSoundManager.playSound(HWMGamePlayActivity.this, HWMSoundType.kSoundTypeTimerMetronome);

            }
        };

        //Declare the timer
        metronomeTimer = new Timer();

        //Set the schedule function and rate
        metronomeTimer.schedule(metronomeTask,
                /*Delay in milliseconds before task is to be executed*/
                0,
        /*Time in milliseconds between successive task executions.*/
                2000);
    }

    private void stopMetronomeSound() {

        if (metronomeTimer == null)
            return;

        metronomeTimer.cancel();
        metronomeTimer = null;
    }

    /**
     * Spends coins for a joker answer when the user has enough and the question still has a
     * regular or rare answer; otherwise it opens the bonus-answer pop-up, whose rewarded video can
     * pay out the answer instead. The index is stored first so that video callback knows which
     * question to fill.
     */
    private void addJokerAnswerIfPossible(int datasIndex) {
        extraJokerPopUpContainerIndex = datasIndex;
        HWMDatas datas = set.getDatas(datasIndex);
        if (datas == null) {
            return;
        }

        HWMDatasBonusAnswers bonusAnswers = remainingAnswersForBonusByDatasId.get(datas.getObjectId());
        if (bonusAnswers == null) {
            return;
        }

        // You don't have 30 gems or there's no more rare/regular answers for the question
        if (HWMUserManager.getInstance().getCurrentUserFightCoins() < HWMConstants.GAME_BONUS_ANSWER_FIGHT_COINS || (bonusAnswers.rareAnswers.size() + bonusAnswers.regularAnswers.size() == 0)) {
            extraJokerPopUpViewType = HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer;
            showJokerExtraPopUpView();
        } else {
            // Coins are deducted before the answer is drawn.
            HWMUserManager.getInstance().removeCurrentUserFightCoins(HWMConstants.GAME_BONUS_ANSWER_FIGHT_COINS, false, true);

            addJokerAnswer(datasIndex);
        }
    }

    /**
     * Takes one answer from the question's pool, removes it so it cannot repeat, shows it in the
     * row and scores it as a joker.
     */
    private void addJokerAnswer(int datasIndex) {
        HWMDatas datas = set.getDatas(datasIndex);
        if (datas == null) {
            return;
        }

        HWMDatasBonusAnswers bonusAnswers = remainingAnswersForBonusByDatasId.get(datas.getObjectId());
        if (bonusAnswers == null) {
            return;
        }

        HWMAnswer answer = null;

        // Picks at Random between Rare and Frequent answers
        // Takes a rare one 40% of the time, or when no regular one is left
        if ((HWMUtility.randomIntBetween(0, 1000) < 400 && bonusAnswers.rareAnswers.size() > 0) || bonusAnswers.regularAnswers.size() == 0) {
            int index = HWMUtility.randomIntBetween(0, bonusAnswers.rareAnswers.size() - 1);
            answer = bonusAnswers.rareAnswers.get(index);
            bonusAnswers.rareAnswers.remove(index);

        } else if (bonusAnswers.regularAnswers.size() > 0) {
            int index = HWMUtility.randomIntBetween(0, bonusAnswers.regularAnswers.size() - 1);
            answer = bonusAnswers.regularAnswers.get(index);
            bonusAnswers.regularAnswers.remove(index);
        }

        if (answer != null) {
            HWMQuestionContainerView questionContainerView = questionContainerViews.get(datasIndex);
            if (questionContainerView != null) {

                // The joker text appears in the field at once; addAnswer then scores it with
                // isJoker true, which plays the joker sound instead of a points sound.
                questionContainerView.editText.setText(answer.displayedAnswer);

                // Disable Bonus button if needed
                if (bonusAnswers.rareAnswers.size() + bonusAnswers.regularAnswers.size() == 0 || answer.point == 2) {
                    questionContainerView.disableBonusButton();
                }
            }

            addAnswer(answer.displayedAnswer, datasIndex, true);

            if (progressBar != null) {
                // The coin balance may have changed, so the time bonus button and every row's
                // bonus button refresh their state.
                progressBar.updateTimeBonusButtonStatus();
            }

            updateAnswerBonusButtonStatus();
        }
    }

    /**
     * Scores text for one question. getClosestAnswer maps it to an accepted answer or null, giving
     * that answer's display text and points or the raw text with 0 points. A stored answer worth
     * more is kept and shown again; otherwise the new answer, possibly given the opponent's
     * points, replaces it, and a sound plays only when the shown text changes.
     */
    private void addAnswer(String answerString, int datasIndex, boolean isJoker) {
        HWMDatas datas = set.getDatas(datasIndex);
        if (datas == null) {
            return;
        }

        HWMDatasAnswers answers = answersByDatasId.get(datas.getObjectId());
        HWMAnswer acceptedAnswer = datas.getClosestAnswer(answerString, answers, set.getChosenLetter());// Gets the closest correct answer

        String answerText = acceptedAnswer != null ? acceptedAnswer.displayedAnswer : answerString;
        int answerPoint = acceptedAnswer != null ? acceptedAnswer.point : 0;
        HWMAnswer answer = new HWMAnswer(answerText, answerPoint);

        // The opponent comes from the set's own match; with no opponent or no stored set answers
        // the points from getClosestAnswer stand.
        HWMUser opponentUser = set.getMatch().getOpponentUser();

        //TrimmedString
        int trimmedStringLength = answer.answer.trim().length();

        HWMAnswer existingAnswer = currentAnswers.getAnswer(datas.getObjectId());

        HWMQuestionContainerView questionContainerView = questionContainerViews.get(datasIndex);

        if (existingAnswer != null && existingAnswer.point > answer.point) {
            // Keep the better existing answer
            if (trimmedStringLength > 1 || (trimmedStringLength > 0 && answer.answer.trim().substring(0, 1).equals(set.getChosenLetter()))) {
                HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeAnswerWrong);
            }
            // Show correct Answer
            updateQuestionContainer(questionContainerView, existingAnswer);
        } else {
            // A blank field is never stored, so clearing a field keeps any earlier answer in
            // currentAnswers.
            if (trimmedStringLength > 0) {

                // Same answer as the opponent gets the opponent's points
                Map<String, HWMUserAnswers> setAnswers = set.getSetAnswers();
                // The opponent's points apply to text equal ignoring case, even when they are
                // lower than what getClosestAnswer gave.
                if (setAnswers != null && opponentUser != null) {
                    HWMUserAnswers userByUser = setAnswers.get(opponentUser.getObjectId());
                    if (userByUser != null) {
                        HWMAnswer oppAnswer = userByUser.answers.get(datas.getObjectId());
                        if (oppAnswer != null && oppAnswer.answer.equalsIgnoreCase(answer.answer)) {
                            answer.point = oppAnswer.point;
                        }
                    }
                }

                // Update and show current user answer
                currentAnswers.setAnswer(answer, datas.getObjectId());
                updateQuestionContainer(questionContainerView, answer);

                // No sound when the shown text is unchanged, as when an unedited field loses focus
                // again.
                if (existingAnswer == null || !existingAnswer.displayedAnswer.equalsIgnoreCase(answer.displayedAnswer)) {
                    // SoundTypes
                    if (isJoker) {
                        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeJokerAnswer);
                    } else if (answer.point == 1) {
                        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeResult1Point);
                    } else if (answer.point == 2) {
                        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeResult2Points);
                    } else if (answer.point == 3) {
                        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeResult3Points);
                    } else {
                        if (trimmedStringLength > 1 || (trimmedStringLength > 0 && answer.answer.trim().substring(0, 1).equals(set.getChosenLetter()))) {
                            HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeAnswerWrong);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the answer's points and text, then colours positive scores with the game-play colour
     * and zero in red. The colour is set after setText because setText fires onTextChanged, which
     * turns the text black.
     */
    private void updateQuestionContainer(HWMQuestionContainerView questionContainerView, HWMAnswer answer) {
        if (questionContainerView != null) {
            questionContainerView.updateAnswerPoints(answer.point);
            questionContainerView.editText.setText(answer.displayedAnswer);

            if (answer.point > 0) {

                //Change Answer Text Color
                questionContainerView.editText.setTextColor(ContextCompat.getColor(this, R.color.HWMGamePlayButtonBackgroundColor));

            } else {
                //Change Answer Text Color
                questionContainerView.editText.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
        }
    }

    @Override
    public void onSpeedUpTime() {
        speedUpTime();
    }

    /**
     * Ends the round early: cancels the clock, sets timeLeft to 0, stops the metronome and
     * animates the bar down over one second before saving. Does nothing while the timer is
     * stopped, as during the tutorial or a bonus-time animation.
     */
    private void speedUpTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;

            final double originalTimeLeft = timeLeft;
            final double targetTimeLeft = 0;
            // timeLeft drops to 0 at once; the animation only moves the bar from the old value to
            // 0.
            timeLeft = targetTimeLeft;

            stopMetronomeSound();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    double time = originalTimeLeft + interpolatedTime * (targetTimeLeft - originalTimeLeft);
                    progressBar.setTimeLeft(time);
                }
            };
            a.setDuration(1000); // in ms
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    saveAnswers();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            progressBar.startAnimation(a);
        }

    }

    /**
     * In the tutorial's bubble-2 step, the tap lifts the progress bar above the dark layer, shows
     * bubble 3 and grants the bonus free. Otherwise the bonus needs enough coins, which are
     * deducted unless the tutorial is active.
     */
    @Override
    public void addBonusTimeIfPossible() {
        // Tuto
        boolean isTutoBonusTime = shouldShowBubble3;
        if (shouldShowBubble3) {
            moveViewToFront(progressBar);
            blackBackgroundLayout.removeView(bubbleTextView);
            showTutoBubble3();
        }

        if (HWMUserManager.getInstance().getCurrentUserFightCoins() >= HWMConstants.GAME_BONUS_TIME_FIGHT_COINS || isTutoBonusTime) {

            if (!tutorialIsActive) {
                HWMUserManager.getInstance().removeCurrentUserFightCoins(HWMConstants.GAME_BONUS_TIME_FIGHT_COINS, false, true);
                if (progressBar != null) {
                    progressBar.updateTimeBonusButtonStatus();
                }
                updateAnswerBonusButtonStatus();
            }

            addBonusTime();
        }
    }

    /**
     * Adds EXTRA_TIME_FROM_REWARED_VIDEO seconds up to startTime, animates the bar up for one
     * second, then restarts the metronome and, outside the tutorial, the clock. startPlayingDate
     * is moved so onResume sees the same time left: with startTime 60 and a new timeLeft of 40, it
     * is set 20 s before now.
     */
    private void addBonusTime() {
        stopTimer();

        progressBar.timeBonusButton.setDisabled();//Prevent multiple rewards time bonus by tapping multiple times on the same time bonus Button
        // Speed-up is also blocked during the animation and is turned back on at its end outside
        // the tutorial.
        progressBar.disableSpeedUpButton();

        final double originalTimeLeft = timeLeft;
        final double targetTimeLeft = Math.min(startTime, originalTimeLeft + EXTRA_TIME_FROM_REWARED_VIDEO);
        timeLeft = targetTimeLeft;
        startPlayingDate = System.nanoTime() - (long) ((startTime - targetTimeLeft) * Math.pow(10, 9));

        HWMSoundManager.playSound(this, HWMSoundType.kSoundTypeJokerTime);

        stopMetronomeSound();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                double time = originalTimeLeft + interpolatedTime * (targetTimeLeft - originalTimeLeft);
                progressBar.setTimeLeft(time);
            }
        };
        a.setDuration(1000); // in ms
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                startMetronomeSound();

                //Tuto
                if (tutorialIsActive) {
                    // During the tutorial the clock stays stopped and the button stays off; start
                    // restarts everything when the tutorial ends.
                    progressBar.timeBonusButton.setDisabled();
                } else {
                    progressBar.timeBonusButton.setEnabled();
                    progressBar.enableSpeedUpButton();

                    initTimer();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        progressBar.startAnimation(a);
    }

    /**
     * Closing the pop-up ends the round only for the time type, where the clock has already
     * reached zero; closing a bonus-answer pop-up leaves play running. The reward callback removes
     * the view directly, so a paid-out time reward does not save.
     */
    @Override
    public void removeExtraJokerPopUpView() {
        if (extraJokerPopUpView != null) {
            mainRelativeLayout.removeView(extraJokerPopUpView);

            if (extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeTime)
                saveAnswers();
        }
    }

    /**
     * Shows a loaded ad, or a toast if none is ready. For a bonus answer the clock and metronome
     * stop while the video plays; for time the clock is already stopped at zero. The keyboard is
     * hidden first, and isWatchingRewardedVideo keeps the next onResume from taking the video time
     * off the clock.
     */
    @Override
    public void showRewardedVideo() {

        if (Yodo1MasRewardAd.getInstance().isLoaded()) {
            if (currentQuestionContainerView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentQuestionContainerView.editText.getWindowToken(), 0);
            }

            if (extraJokerPopUpViewType == HWMExtraJokerPopUpViewType.kTypeExtraJokerPopUpViewTypeBonusAnswer) {
                stopTimer();

                stopMetronomeSound();
            }

            isWatchingRewardedVideo = true;
            Yodo1MasRewardAd.getInstance().showAd(HWMGamePlayActivity.this);

        } else {
            Toast.makeText(HWMGamePlayActivity.this, getString(R.string.kVideoNotReadyYet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each row refreshes its own bonus button, as after coins are spent.
     */
    private void updateAnswerBonusButtonStatus() {
        for (HWMQuestionContainerView questionContainerView : questionContainerViews) {
            questionContainerView.updateAnswerBonusButtonStatus();
        }
    }

    /**
     * canSaveAnswers lets only the first end path through. The immediate callback returns the set
     * order as setIndex and finishes, with the match-done result when the opponent has played this
     * set and its order is 4, else a refresh result. The later callback reports the save by
     * broadcasts.
     */
    private void saveAnswers() {

        if (canSaveAnswers) {
            canSaveAnswers = false;

            //Hide Keyboard
            if (currentQuestionContainerView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentQuestionContainerView.editText.getWindowToken(), 0);
            }

            HWMMatchManager.save(match, set, currentAnswers, new HWMIMatchSaver() {
                @Override
                public void onImmediateCompletion() {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("setIndex", set.getOrder());

                    if (set.hasBeenPlayedBy(match.getOpponentUser()) && set.getOrder() == 4) {
                        setResult(HWMConstants.PLAY_SET_RESULT_SET_MATCH_DONE, returnIntent);
                    } else {
                        setResult(HWMConstants.PLAY_SET_RESULT_REFRESH, returnIntent);
                    }
                    finish();
                }

                @Override
                public void onAfterSaveCompletion(boolean isSaved) {
                    Context context = getApplicationContext();

                    // A failed save notifies the user and asks the overview screen to refresh this
                    // set; the home refresh broadcast goes out either way.
                    if (!isSaved) {
                        // Show notification if save failed
                        HWMUtility.notifiyUserForSynchronization(HWMGamePlayActivity.this, match);

                        Intent intent = new Intent();
                        intent.setAction("MATCH_SAVE_GAME_OVERVIEW_REFRESH_BRODCAST");
                        intent.putExtra("setIndex", set.getOrder());
                        context.sendBroadcast(intent);
                    }

                    Intent intent = new Intent();
                    intent.setAction("MATCH_SAVE_HOME_REFRESH_BRODCAST");
                    intent.putExtra("matchId", match.getObjectId());
                    context.sendBroadcast(intent);
                }
            }, this);
        }
    }

    // ====================== Tutorial ======================
    /**
     * Walks a new user through the round in play: the answers (bubble 1), the time bonus, which
     * the user taps and gets for free (bubbles 2 and 3), then speeding up (the last view). The
     * clock stops until the last view's play button. Before the letter is drawn there is no round
     * to show, so nothing starts.
     */
    private void startTutorial() {
        // While the letter draw is showing this returns, and onWindowFocusChanged tries again on a
        // later focus change.
        if (progressBar == null || questionContainerViews == null || questionContainerViews.isEmpty()) {
            return;
        }
        // Set first so onWindowFocusChanged starts no second tutorial and bonus time costs no
        // coins.
        tutorialIsActive = true;
        // The clock and metronome stay off for the whole tutorial; start resets the round to full
        // time at its end.
        stopTimer();
        stopMetronomeSound();
        progressBar.disableSpeedUpButton();

        // The dark layer takes no touches, so the time bonus button under it stays usable.
        blackBackgroundLayout = new RelativeLayout(this);
        blackBackgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.HWMTransparentBlack));
        mainRelativeLayout.addView(blackBackgroundLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        showTutoBubble1();
    }

    private void showTutoBubble1() {
        // The first row is lifted onto the dark layer so it shows through, with a placeholder
        // holding its slot.
        moveViewToFront(questionContainerViews.get(0));
        showBubble(R.string.kTutorialPlayBubble1);
        // bubbleParams is the object showBubble attached, so adding the rule here still centres
        // the bubble.
        bubbleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shouldShowBubble2 = true;
        bubbleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackBackgroundLayout.removeView(bubbleTextView);
                showTutoBubble2();
            }
        });
    }

    private void showTutoBubble2() {
        shouldShowBubble2 = false;
        // Bubble 2 has no click listener; it stays until the user taps the time bonus button, and
        // addBonusTimeIfPossible removes it.
        showBubble(R.string.kTutorialPlayBubble2);
        bubbleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Tapping the time bonus button brings the next bubble (addBonusTimeIfPossible).
        shouldShowBubble3 = true;
    }

    private void showTutoBubble3() {
        shouldShowBubble3 = false;
        showBubble(R.string.kTutorialPlayBubble3);
        bubbleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        shouldShowBubble4 = true;
        bubbleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackBackgroundLayout.removeView(bubbleTextView);
                showLastTutoView();
            }
        });
    }

    /**
     * Builds the closing card, 70% of the screen width by 200 dp, with text at 60% of its height,
     * a 10% gap and a play button at 30%. The button ends the tutorial, returns the lifted views,
     * removes the dark layer, starts the round and saves both preferences so the tutorial is not
     * shown again.
     */
    private void showLastTutoView() {

        shouldShowBubble4 = false;

        LinearLayout lastTutoFinalResultView;
        lastTutoFinalResultView = new LinearLayout(this);
        lastTutoFinalResultView.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) (mainRelativeLayout.getWidth() * 0.7), (int) (200 * dp));
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        // bubble Text
        HWMAutoResizeTextView bubbleText = new HWMAutoResizeTextView(this);
        bubbleText.setMaxLines(4);
        bubbleText.setTextSize(18);
        bubbleText.setMinTextSize(10);
        bubbleText.setTextColor(ContextCompat.getColor(this, R.color.gray));
        bubbleText.setTypeface(HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoBold.otf"));
        bubbleText.setGravity(Gravity.CENTER);
        bubbleText.setText(R.string.kTutorialPlayBubble4);
        bubbleText.setPadding((int) (20 * dp), (int) (5 * dp), (int) (20 * dp), (int) (5 * dp));
        HWMUtility.setRoundedBackground(this, bubbleText, R.color.white, 10f);
        LinearLayout.LayoutParams textViewLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, .6f);
        bubbleText.setLayoutParams(textViewLayoutParam);

        lastTutoFinalResultView.addView(bubbleText);

        // Add Spacing view
        LinearLayout spacingView = new LinearLayout(this);
        lastTutoFinalResultView.addView(spacingView);
        spacingView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, .1f));

        // Play button
        HWMReliefButton playButton = new HWMReliefButton(this);
        playButton.setTitle(R.string.kPlayButtonTitle, R.color.white);
        playButton.setMainColor(R.color.HWMSendButtonColor);
        playButton.setReliefColor(R.color.HWMSendButtonReliefColor);
        playButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, .3f));
        playButton.setAction(new HWMIAction() {
            @Override
            public void onClick() {
                // Finish Tutorial
                tutorialIsActive = false;

                progressBar.enableSpeedUpButton();

                putBackUsedObjects();// Put back objects

                mainRelativeLayout.removeView(blackBackgroundLayout);

                start();

                // Save Tutorial pref
                HWMUserPreferences.getInstance().saveBoolean("hasSeenGameTutorial", true);
                HWMUserPreferences.getInstance().saveBoolean("isNewUserDeserveTutorial", false);
            }
        });
        lastTutoFinalResultView.addView(playButton);

        blackBackgroundLayout.addView(lastTutoFinalResultView, layoutParam);
    }

    /**
     * Creates a new 220 by 120 dp bubble on the dark layer and keeps it and its params in fields
     * for the caller to position and wire up.
     */
    private void showBubble(int bubbleTextId) {

        bubbleTextView = new HWMAutoResizeTextView(this);
        bubbleTextView.setSingleLine(false);
        bubbleTextView.setMaxLines(4);
        bubbleTextView.setTextSize(18);
        bubbleTextView.setMinTextSize(10);
        bubbleTextView.setTextColor(ContextCompat.getColor(this, R.color.gray));
        bubbleTextView.setTypeface(HWMFontManager.getTypeface(this, "fonts/HVD Fonts - MikadoBold.otf"));
        bubbleTextView.setGravity(Gravity.CENTER);
        bubbleTextView.setText(bubbleTextId);
        bubbleTextView.setPadding((int) (10 * dp), (int) (5 * dp), (int) (10 * dp), (int) (5 * dp));
        HWMUtility.setRoundedBackground(this, bubbleTextView, R.color.white, 10f);

        System.out.println("============ Blackbackground width : " + mainRelativeLayout.getWidth());
        bubbleParams = new RelativeLayout.LayoutParams((int) (220 * dp), (int) (120 * dp));
        blackBackgroundLayout.addView(bubbleTextView, bubbleParams);
    }

    /**
     * Lifts a view onto the dark layer at the same screen spot. It records the params, screen
     * position and parent, puts a placeholder with the same params in the view's slot so siblings
     * keep their places, then adds the view to the dark layer. The params must be LinearLayout
     * params, as they are cast.
     */
    private void moveViewToFront(View view) {

        tutoViewUsedObjects.add(view);

        int[] originalLocation = new int[2];
        view.getLocationOnScreen(originalLocation);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        tutoViewOriginalParam.add(params);
        tutoViewOriginalFrameX.add(originalLocation[0]);
        tutoViewOriginalFrameY.add(originalLocation[1]);

        ViewGroup originalParent = (ViewGroup) view.getParent();
        if (originalParent != null) {

            tutoViewOriginalObjectsParents.add(originalParent);

            int index = originalParent.indexOfChild(view);
            originalParent.removeView(view);

            LinearLayout placeholderView = new LinearLayout(this);
            tutoViewPlaceholderObjects.add(placeholderView);

            originalParent.addView(placeholderView, index, params);
        }

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
        // Screen coordinates include the status bar, so its height is taken off the top margin: a
        // row at screen y 300 with an 80 px status bar gets a top margin of 220.
        layoutParam.setMargins(originalLocation[0], originalLocation[1] - getStatusBarHeight(), 0, 0);
        blackBackgroundLayout.addView(view, layoutParam);
    }

    /**
     * The top of the window's visible frame is taken as the status bar height; a negative value
     * becomes 0.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        return statusBarHeight > 0 ? statusBarHeight : 0;
    }

    /**
     * Undoes moveViewToFront entry by entry: removes the placeholder, takes the view off the dark
     * layer and adds it back to its old parent at the placeholder's slot with its original params.
     * A slot at index 0 and a placeholder with no parent both put the view first.
     */
    private void putBackUsedObjects() {

        for (int i = 0; i < tutoViewUsedObjects.size(); i++) {

            View usedObject = tutoViewUsedObjects.get(i);

            int x = tutoViewOriginalFrameX.get(i);
            int y = tutoViewOriginalFrameY.get(i);
            LinearLayout.LayoutParams params = tutoViewOriginalParam.get(i);
            View placeHolderView = (View) tutoViewPlaceholderObjects.get(i);

            ViewGroup placeHolderParent = (ViewGroup) placeHolderView.getParent();

            int index = -1;
            if (placeHolderParent != null) {
                index = placeHolderParent.indexOfChild(placeHolderView);
                placeHolderParent.removeView(placeHolderView);
            }

            ViewGroup viewParent = (ViewGroup) usedObject.getParent();
            if (viewParent != null) {
                viewParent.removeView(usedObject);
            }

            ViewGroup usedObjectOriginalParent = (ViewGroup) tutoViewOriginalObjectsParents.get(i);
            usedObjectOriginalParent.addView(usedObject, index > 0 ? index : 0, params);

            // Restore text colors
            if (usedObject.getClass().isInstance(TextView.class) || usedObject.getClass().equals(HWMAutoResizeTextView.class)) {
                // ResultTextView
                if ((int) usedObject.getTag() == 1) {
                    ((TextView) usedObject).setTextColor(ContextCompat.getColor(this, R.color.HWMGameAnswersTitleColor));
                } else {
                    ((TextView) usedObject).setTextColor(Color.BLACK);
                }
            } else if (usedObject.getClass().isInstance(HWMReliefButton.class)) {
                (usedObject).setEnabled(true);
            }
        }
    }

    // Back navigation is disabled during play
    @Override
    public void onBackPressed() {
    }

}
