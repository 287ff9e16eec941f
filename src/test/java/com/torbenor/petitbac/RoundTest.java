/*
 * Drives one round of a match through the play screen. The match comes from
 * NewGameTest.randomMatch. playRound taps play on the match overview, touches the letter views
 * until a letter is drawn, and types answers into the first two of the five categories.
 * finishRound then presses the speed-up button and waits for the screen to close, so a round is
 * always begun with playRound before finishRound. The round's set is read from HWMLocalCache, the
 * state that both the screens and the assertions read.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMGamePlayActivity;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.models.HWMAnswer;
import com.torbenor.petitbac.models.HWMDatas;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMSet;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.models.HWMUserAnswers;
import com.torbenor.petitbac.views.playSet.HWMGamePlaySetProgressBarView;
import com.torbenor.petitbac.views.playSet.HWMQuestionContainerView;
import com.torbenor.petitbac.views.playSet.HWMRandomLetterView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundTest {

    /** An answer of the category starting with the letter, or null. */
    static String answerFor(HWMDatas datas, String letter) throws Exception {
        // Each element of the category's answers is an object whose "V" field holds an accepted
        // word. The first word whose lowercase form starts with the letter is returned, so the
        // letter must be lowercase or it never matches.
        JSONArray answers = datas.getAnswers();
        for (int i = 0; i < answers.length(); i++) {
            String answer = answers.getJSONObject(i).getString("V");
            if (answer.toLowerCase().startsWith(letter)) return answer;
        }
        // With no word for the letter the result is null, and playRound's toLowerCase on it would
        // then throw.
        return null;
    }

    /** Play, pick the letter, answer the first category right and the second wrong, then end early. */
    static HWMGamePlayActivity playRound(HWMGameOverviewActivity overview) throws Exception {
        // Same as the two-argument form with answerRight true.
        return playRound(overview, true);
    }

    /** As above; a player who does not answer right types a wrong word in the first category too. */
    static HWMGamePlayActivity playRound(HWMGameOverviewActivity overview, boolean answerRight) throws Exception {
        Flow.tap(overview, R.string.kPlayButtonTitle);
        HWMGamePlayActivity play = Flow.startTimed(overview, HWMGamePlayActivity.class);
        // The set is taken at the match's current round, so it is the one this round plays rather
        // than always the first.
        HWMSet set = HWMLocalCache.getInstance().retrieveMatch().getSet(HWMLocalCache.getInstance().retrieveMatch().getCurrentRound());
        // Once the letter is drawn the round's timer runs on its own thread, so the looper is
        // run a task at a time from then on.
        // The round's second player finds the letter already drawn.
        for (View letterView : Flow.all(Flow.root(play), HWMRandomLetterView.class)) Flow.touch(letterView);
        // Waits both for a chosen letter and for the letter views to leave the screen, which is
        // when the question fields are shown.
        Flow.runUntil(() -> set.getChosenLetter() != null && Flow.all(Flow.root(play), HWMRandomLetterView.class).isEmpty());
        String letter = set.getChosenLetter();
        // The drawn letter must come from the set's common alphabet.
        assertTrue(set.getCommonAlphabet().contains(letter));

        List<?> questions = Flow.all(Flow.root(play), HWMQuestionContainerView.class);
        assertEquals(5, questions.size());
        // Only the first two of the five fields are filled; the other three stay empty.
        EditText first = ((HWMQuestionContainerView) questions.get(0)).editText;
        EditText second = ((HWMQuestionContainerView) questions.get(1)).editText;
        // Focus goes first, second, then first again, so each filled field loses focus once after
        // its text is set. aRightAnswerScoresAndAWrongOneDoesNot reads the fields' colours after
        // this.
        first.requestFocus();
        // The right answer is lowercased like the letter; "zzzz" stands as a word no category
        // accepts.
        first.setText(answerRight ? answerFor(set.getDatas(0), letter).toLowerCase() : "zzzz");
        second.requestFocus();
        second.setText("zzzz");
        first.requestFocus();
        return play;
    }

    /** Ends the round early with the speed-up button, and runs until the screen closes. */
    static void finishRound(HWMGamePlayActivity play) {
        // The bar's width is zero until it has been laid out, so the search for its button waits
        // for that first.
        View progressBar = Flow.all(Flow.root(play), HWMGamePlaySetProgressBarView.class).get(0);
        Flow.runUntil(() -> progressBar.getWidth() > 0);
        // The chevron icon is a text inside the button, so the search climbs its parents until it
        // reaches the enclosing HWMReliefButton.
        View speedUp = Flow.withText(progressBar, play.getString(R.string.fa_chevron_left)).get(0);
        while (!(speedUp instanceof com.torbenor.petitbac.views.common.HWMReliefButton)) speedUp = (View) speedUp.getParent();
        View button = speedUp;
        // The button is off while a joker's time is being added.
        Flow.runUntil(() -> shadowOf(button).getOnTouchListener() != null);
        Flow.touch(button);
        // The round ends only once the activity is finishing; close and idle then settle the
        // screens behind it.
        Flow.runUntil(play::isFinishing);
        Flow.close(play);
        Flow.idle();
    }

    @Test
    public void aNewUsersFirstRoundWalksThroughTheTutorialOnce() throws Exception {
        HWMGameOverviewActivity overview = NewGameTest.randomMatch();
        HWMGamePlayActivity play = playRound(overview);
        View progressBar = Flow.all(Flow.root(play), HWMGamePlaySetProgressBarView.class).get(0);
        Flow.runUntil(() -> progressBar.getWidth() > 0);
        // Coins are read before the tutorial so that tapping the clock during it can be checked to
        // cost nothing.
        int coins = com.torbenor.petitbac.managers.HWMUserManager.getInstance().getCurrentUserFightCoins();
        // The system's part: the round's window gets the focus.
        play.onWindowFocusChanged(true);
        // Each bubble is waited for and then tapped to go on, except the second, which moves on
        // when the clock icon in the progress bar is touched.
        Flow.runUntil(() -> !Flow.withText(Flow.root(play), play.getString(R.string.kTutorialPlayBubble1)).isEmpty());
        Flow.touch(Flow.withText(Flow.root(play), play.getString(R.string.kTutorialPlayBubble1)).get(0));
        Flow.runUntil(() -> !Flow.withText(Flow.root(play), play.getString(R.string.kTutorialPlayBubble2)).isEmpty());
        Flow.touch(Flow.withText(progressBar, play.getString(R.string.fa_clock)).get(0));
        Flow.runUntil(() -> !Flow.withText(Flow.root(play), play.getString(R.string.kTutorialPlayBubble3)).isEmpty());
        assertEquals(coins, com.torbenor.petitbac.managers.HWMUserManager.getInstance().getCurrentUserFightCoins());
        Flow.touch(Flow.withText(Flow.root(play), play.getString(R.string.kTutorialPlayBubble3)).get(0));
        Flow.runUntil(() -> !Flow.withText(Flow.root(play), play.getString(R.string.kTutorialPlayBubble4)).isEmpty());
        View playButton = Flow.withText(Flow.root(play), play.getString(R.string.kPlayButtonTitle)).get(0);
        Flow.runUntil(() -> playButton.getWidth() > 0);
        Flow.touch(playButton);
        // The seen flag is stored by the time the play button in the last bubble is tapped.
        assertTrue(com.torbenor.petitbac.managers.HWMUserPreferences.getInstance().getBoolean("hasSeenGameTutorial"));
        // Once seen, the tutorial does not come back when the window gets the focus again.
        play.onWindowFocusChanged(true);
        Flow.runUntil(() -> true);
        assertTrue(Flow.withText(Flow.root(play), play.getString(R.string.kTutorialPlayBubble1)).isEmpty());
        finishRound(play);
    }

    @Test
    public void aRightAnswerScoresAndAWrongOneDoesNot() throws Exception {
        HWMGameOverviewActivity overview = NewGameTest.randomMatch();
        HWMGamePlayActivity play = playRound(overview);
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        // The match is new, so its first set is the one this round played.
        HWMSet set = match.getSet(0);
        List<?> questions = Flow.all(Flow.root(play), HWMQuestionContainerView.class);
        // The rightly answered field takes the play button's background colour, and the wrong one
        // turns red.
        assertEquals(play.getColor(R.color.HWMGamePlayButtonBackgroundColor), ((HWMQuestionContainerView) questions.get(0)).editText.getCurrentTextColor());
        assertEquals(play.getColor(R.color.red), ((HWMQuestionContainerView) questions.get(1)).editText.getCurrentTextColor());

        finishRound(play);
        // The play screen finishes with result code 1.
        assertEquals(1, shadowOf(play).getResultCode());

        // Answers are kept per user object id, then per category object id.
        HWMUserAnswers answers = set.getSetAnswers().get(HWMUser.getParseCurrentUser().getObjectId());
        HWMAnswer right = answers.answers.get(set.getDatas(0).getObjectId());
        HWMAnswer wrong = answers.answers.get(set.getDatas(1).getObjectId());
        // A right answer earns points, a wrong one none, and the set counts as played by this
        // user.
        assertTrue(right.point > 0);
        assertEquals(0, wrong.point);
        assertTrue(set.hasBeenPlayedBy(HWMUser.getParseCurrentUser()));
    }
}
