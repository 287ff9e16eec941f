/*
 * Tests the paid helps during a round: extra time bought from the progress bar's clock, the
 * extra-time prompt when the clock runs out, and bonus answers paid in coins or won by watching an
 * ad. Each test starts a round of a random match through RoundTest and reads the private timeLeft
 * field of HWMGamePlayActivity by reflection. It then either finishes the round through RoundTest
 * or waits for the activity to finish.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.torbenor.petitbac.activities.HWMGamePlayActivity;
import com.torbenor.petitbac.managers.HWMUserManager;
import com.torbenor.petitbac.views.common.HWMReliefButton;
import com.torbenor.petitbac.views.gameOverview.HWMExtraTimePopUpView;
import com.torbenor.petitbac.views.playSet.HWMGamePlaySetProgressBarView;
import com.torbenor.petitbac.views.playSet.HWMQuestionContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JokerTest {

    static double timeLeft(HWMGamePlayActivity play) throws Exception {
        // timeLeft is a private double, reached by reflection, so renaming it or changing its type
        // breaks these tests.
        java.lang.reflect.Field field = HWMGamePlayActivity.class.getDeclaredField("timeLeft");
        field.setAccessible(true);
        return (double) field.get(play);
    }

    static HWMQuestionContainerView question(HWMGamePlayActivity play, int index) {
        return (HWMQuestionContainerView) Flow.all(Flow.root(play), HWMQuestionContainerView.class).get(index);
    }

    @Test
    public void extraTimeCostsCoinsAndAddsTime() throws Exception {
        HWMGamePlayActivity play = RoundTest.playRound(NewGameTest.randomMatch());
        View progressBar = Flow.all(Flow.root(play), HWMGamePlaySetProgressBarView.class).get(0);
        // Waits until layout has given the bar a width before its clock is touched.
        Flow.runUntil(() -> progressBar.getWidth() > 0);
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        double before = timeLeft(play);
        Flow.touch(Flow.withText(progressBar, play.getString(R.string.fa_clock)).get(0));
        // Extra time costs 20 coins.
        assertEquals(coins - 20, HWMUserManager.getInstance().getCurrentUserFightCoins());
        // Thirty seconds more, capped at the round's length.
        assertEquals(Math.min(com.torbenor.petitbac.utility.HWMConstants.APPLICATION_ANSWER_TIME, before + 30), timeLeft(play), 0.5);
        RoundTest.finishRound(play);
    }

    @Test
    public void theFirstTimeOutOffersMoreTimeAndRefusingEndsTheRound() throws Exception {
        HWMGamePlayActivity play = RoundTest.playRound(NewGameTest.randomMatch());
        // The minute passes: the clock is brought to its last tick.
        java.lang.reflect.Field field = HWMGamePlayActivity.class.getDeclaredField("timeLeft");
        field.setAccessible(true);
        // Setting 0.02 s left makes the next tick run the clock out, and the prompt must then
        // appear once.
        field.set(play, 0.02);
        Flow.runUntil(() -> Flow.all(Flow.root(play), HWMExtraTimePopUpView.class).size() == 1);
        View popUp = Flow.all(Flow.root(play), HWMExtraTimePopUpView.class).get(0);
        assertEquals(1, Flow.withText(popUp, play.getString(R.string.kNeedExtraTime)).size());
        View refuse = Flow.withText(popUp, play.getString(R.string.fa_times)).get(0);
        // The refuse button is touched only once it has a width and the pop-up has faded in to
        // full opacity.
        Flow.runUntil(() -> refuse.getWidth() > 0 && popUp.getAlpha() == 1);
        Flow.touch(refuse);
        // Refusing ends the round, which finishes the activity.
        Flow.runUntil(play::isFinishing);
        Flow.close(play);
    }

    @Test
    public void aBonusAnswerCostsCoinsOrIsWonWithAnAd() throws Exception {
        HWMGamePlayActivity play = RoundTest.playRound(NewGameTest.randomMatch());
        View progressBar = Flow.all(Flow.root(play), HWMGamePlaySetProgressBarView.class).get(0);
        Flow.runUntil(() -> progressBar.getWidth() > 0);
        // The questions not answered yet whose bonus button is on (one with only 3-point answers has none).
        java.util.List<HWMQuestionContainerView> open = new java.util.ArrayList<>();
        // Indexes 2 to 4 are taken as the questions still unanswered after playRound; a question
        // counts as open when its bonus button has a touch listener.
        for (int index = 2; index < 5; index++) {
            HWMQuestionContainerView question = question(play, index);
            if (org.robolectric.Shadows.shadowOf(Flow.all(question, HWMReliefButton.class).get(0)).getOnTouchListener() != null) open.add(question);
        }
        HWMQuestionContainerView paid = open.get(0);
        int coins = HWMUserManager.getInstance().getCurrentUserFightCoins();
        Flow.touch(Flow.all(paid, HWMReliefButton.class).get(0));
        // A paid bonus answer costs 30 coins and fills the question's text field.
        assertEquals(coins - 30, HWMUserManager.getInstance().getCurrentUserFightCoins());
        assertTrue(paid.editText.getText().length() > 0);

        // Emptying the coins sends the next bonus through the ad offer instead of payment.
        HWMUserManager.getInstance().removeCurrentUserFightCoins(HWMUserManager.getInstance().getCurrentUserFightCoins(), false, false);
        HWMQuestionContainerView won = open.get(1);
        Flow.touch(Flow.all(won, HWMReliefButton.class).get(0));
        Flow.runUntil(() -> Flow.all(Flow.root(play), HWMExtraTimePopUpView.class).size() == 1);
        View popUp = Flow.all(Flow.root(play), HWMExtraTimePopUpView.class).get(0);
        Flow.runUntil(() -> !Flow.withText(popUp, play.getString(R.string.kWatch)).isEmpty() && popUp.getAlpha() == 1);
        Flow.touch(Flow.withText(popUp, play.getString(R.string.kWatch)).get(0));
        Flow.runUntil(() -> won.editText.getText().length() > 0);
        // The ad's earned and closed callbacks both restart the clock, which still runs once.
        double before = timeLeft(play);
        long start = System.nanoTime();
        Thread.sleep(1000);
        // Over a one-second sleep the clock may lose at most 1.5 times the measured time: with 1.0
        // s elapsed, under 1.5 s lost passes, while a clock running twice would lose about 2 s and
        // fail.
        assertTrue(before - timeLeft(play) < 1.5 * (System.nanoTime() - start) / 1e9);
        RoundTest.finishRound(play);
    }
}
