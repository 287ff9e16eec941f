/*
 * Lays out a horizontal score row: the current user's avatar, the score text, then the opponent's
 * avatar. initView builds the row and fills in the score for the match's current round, and
 * updateScore can be called again for any round. Lifting a finger from either avatar asks the
 * HWMIGameOverview to show that user's stats.
 */
package com.torbenor.petitbac.views.gameOverview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.interfaces.HWMIGameOverview;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.common.HWMPlayerImage;

public class HWMGameOverviewPlayerScoreView
        extends LinearLayout
{
    private HWMIGameOverview iGameOverview;

    private TextView scoreTextView;
    private HWMMatch match;


    public HWMGameOverviewPlayerScoreView(Context _context, HWMMatch _match, HWMIGameOverview _iGameOverview, int defaultImageSize)
    {
        super(_context);

        match = _match;
        iGameOverview = _iGameOverview;

        initView(defaultImageSize);
    }


    public void initView(int defaultImageSize)
    {
        float dp = getResources().getDisplayMetrics().density;

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);

        // Integer arithmetic scales the outer margin in steps: a size of 50 gives 20dp, 60 gives
        // 20 * (1 + 500 / 50 / 10) = 40dp, and 55 still gives 20dp because 25 / 50 is 0.
        int firstLeftMargin = (int) (20 * (1 + ((defaultImageSize - 50) * 5 / 50)) * dp);
        // Used as each avatar slot's width: image size plus 10dp, so a size of 50 gives 60dp.
        int viewHeight = (int) ((defaultImageSize + 10) * dp);

        HWMPlayerImage playerImage = new HWMPlayerImage(this.getContext(), HWMUser.getParseCurrentUser(), (int) (defaultImageSize * dp), R.color.white, R.color.HWMMainColor, true, false);
        LinearLayout.LayoutParams playerImageLayoutParams = new LinearLayout.LayoutParams(viewHeight, LinearLayout.LayoutParams.MATCH_PARENT);
        playerImageLayoutParams.leftMargin = firstLeftMargin;
        this.addView(playerImage, playerImageLayoutParams);
        playerImage.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning true keeps the gesture on this image so the later ACTION_UP arrives;
                // only ACTION_UP opens the stats, and with no callback that event is left
                // unhandled.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    if (iGameOverview == null)
                    {
                        return false;
                    }

                    iGameOverview.showOpponentUserStats(HWMUser.getParseCurrentUser());
                }

                return true;
            }
        });

        scoreTextView = new TextView(this.getContext());
        // Integer division makes the size jump in steps of 25sp: 50 and 75 both give 25sp, and 100
        // gives 50sp.
        scoreTextView.setTextSize((defaultImageSize / 50) * 25);
        scoreTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));
        scoreTextView.setGravity(Gravity.CENTER);
        scoreTextView.setTypeface(HWMFontManager.getTypeface(this.getContext(), "fonts/HVD Fonts - MikadoBold.otf"));
        // Weight 1 with zero width gives the score all the width left between the two fixed avatar
        // slots.
        this.addView(scoreTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Mirrors the first avatar for the opponent, with the margin on the right.
        playerImage = new HWMPlayerImage(this.getContext(), match.getOpponentUser(), (int) (defaultImageSize * dp), R.color.white, R.color.HWMMainColor, true, false);
        playerImageLayoutParams = new LinearLayout.LayoutParams(viewHeight, LinearLayout.LayoutParams.MATCH_PARENT);
        playerImageLayoutParams.rightMargin = firstLeftMargin;
        this.addView(playerImage, playerImageLayoutParams);
        playerImage.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    if (iGameOverview == null)
                    {
                        return false;
                    }

                    iGameOverview.showOpponentUserStats(match.getOpponentUser());
                }

                return true;
            }
        });

        updateScore(match.getCurrentRound());
    }


    /**
     * Recomputes the match score up to _currentRound, then reads both totals from the match.
     */
    public void updateScore(int _currentRound)
    {
        if (match != null)
        {
            match.calculateMatchScore(_currentRound);

            HWMMatchState currentUserState = match.getCurrentUserState();
            HWMMatchState opponentUserState = match.getOpponentUserState();

            HWMUser tmpCurrentUser = HWMUser.getParseCurrentUser();

            // Identity comparison: the current user counts as user 1 only if it is the same object
            // as match.getUser1(); otherwise user 2's score is shown as theirs.
            int currentUserScore = (match.getUser1() == tmpCurrentUser) ? match.getUser1Score() : match.getUser2Score();
            int opponentScore = (match.getUser1() == tmpCurrentUser) ? match.getUser2Score() : match.getUser1Score();

            // If either side gave up, a dash replaces the numbers.
            if (currentUserState == HWMMatchState.HWMMatchDoneGiveUp ||
                    opponentUserState == HWMMatchState.HWMMatchDoneGiveUp)
            {
                scoreTextView.setText("-");
            }
            else
            {
                // Current user first, e.g. 12 and 8 show as "12 - 8".
                scoreTextView.setText(currentUserScore + " - " + opponentScore);
            }
        }
    }
}
