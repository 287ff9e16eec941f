package com.torbenor.petitbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torbenor.petitbac.activities.HWMGameOverviewActivity;
import com.torbenor.petitbac.activities.HWMHomeActivity;
import com.torbenor.petitbac.activities.HWMNewGameActivity;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.managers.HWMLocalCache;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

    /** From a new guest's home, new game then the random opponent cell; returns the overview. */
    static HWMGameOverviewActivity randomMatch() {
        HWMHomeActivity home = Flow.newGuest(HWMHomeActivity.class);
        Flow.tap(home, R.string.kNewGameTitle);
        HWMNewGameActivity newGame = Flow.next(home, HWMNewGameActivity.class);
        Flow.tap(newGame, R.string.kNewGameRandomTitle);
        return Flow.next(newGame, HWMGameOverviewActivity.class);
    }

    @Test
    public void randomOpponentCreatesAMatchThenASecondGuestJoinsIt() throws Exception {
        randomMatch();
        HWMUser first = HWMUser.getParseCurrentUser();
        HWMMatch match = HWMLocalCache.getInstance().retrieveMatch();
        assertSame(first, match.getUser1());
        assertEquals(null, match.getUser2());
        assertEquals(5, match.getArrayOfSets().size());
        assertEquals(HWMMatchState.HWMMatchPlaying, match.getUser1State());
        List<HWMMatch> saved = ParseQuery.getQuery(HWMMatch.class).find();
        assertEquals(1, saved.size());
        assertEquals(1, ParseQuery.getQuery(HWMMatch.class).fromLocalDatastore().find().size());

        Flow.switchPlayer();
        randomMatch();
        HWMUser second = HWMUser.getParseCurrentUser();
        assertSame(match, HWMLocalCache.getInstance().retrieveMatch());
        assertSame(second, match.getUser2());
        assertEquals(HWMMatchState.HWMMatchPlaying, match.getUser2State());
        assertEquals(1, ParseQuery.getQuery(HWMMatch.class).find().size());
    }
}
