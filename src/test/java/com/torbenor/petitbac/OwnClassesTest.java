/*
 * Tests app classes through the code that calls them: a match state stored in Parse and queried
 * back, the match comparator's ordering, greenDAO storage of round answers and player images, and
 * the preferred language applied to a newly built activity. Each test sets up only the state it
 * needs and depends on no other test.
 */
package com.torbenor.petitbac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;

import com.parse.ParseQuery;
import com.torbenor.petitbac.activities.HWMFaqActivity;
import com.torbenor.petitbac.comparators.HWMMatchComparator;
import com.torbenor.petitbac.enums.HWMLanguageIdentifier;
import com.torbenor.petitbac.enums.HWMMatchState;
import com.torbenor.petitbac.greendao.Match;
import com.torbenor.petitbac.managers.HWMGreenDaoManager;
import com.torbenor.petitbac.managers.HWMLanguageManager;
import com.torbenor.petitbac.models.HWMMatch;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.utility.HWMUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The classes the first commit lacked, through the code that uses them. */
@RunWith(RobolectricTestRunner.class)
public class OwnClassesTest {

    @Test
    public void aMatchStateSurvivesSaveAndQuery() throws Exception {
        Flow.newGuest(com.torbenor.petitbac.activities.HWMHomeActivity.class);
        // Only user1State is set; the query filters on the enum's stored value, and the untouched
        // user2State must read back as HWMMatchNotStarted.
        HWMMatch match = HWMMatch.getMatch(HWMUser.getParseCurrentUser(), null);
        match.setUser1State(HWMMatchState.HWMMatchDoneGiveUp);
        match.save();
        List<HWMMatch> found = ParseQuery.getQuery(HWMMatch.class)
                .whereEqualTo("user1State", HWMMatchState.HWMMatchDoneGiveUp.value).find();
        assertEquals(Collections.singletonList(match), found);
        assertSame(HWMMatchState.HWMMatchDoneGiveUp, found.get(0).getUser1State());
        assertSame(HWMMatchState.HWMMatchNotStarted, found.get(0).getUser2State());
    }

    @Test
    public void matchesSortNewestFirstAndUnsavedLast() throws Exception {
        HWMMatch older = new HWMMatch();
        older.save();
        // The 5 ms pause gives the two saved matches different creation times, so their order is
        // settled.
        Thread.sleep(5);
        HWMMatch newer = new HWMMatch();
        newer.save();
        HWMMatch unsaved = new HWMMatch();
        List<HWMMatch> matches = new ArrayList<>(Arrays.asList(unsaved, older, newer));
        Collections.sort(matches, new HWMMatchComparator());
        // The newest saved match comes first, and the unsaved one sorts last even though it
        // started at the head of the list.
        assertEquals(Arrays.asList(newer, older, unsaved), matches);
    }

    @Test
    public void greenDaoKeepsARoundsAnswersAndAPlayerImage() {
        HWMGreenDaoManager dao = HWMGreenDaoManager.getInstance();
        dao.insertOrUpdateMatch("m1", "s1", null, null);
        // A second insert with the same match and set ids updates the existing row rather than
        // adding one, so the lookup returns the new answers.
        dao.insertOrUpdateMatch("m1", "s1", "{\"a\":1}", null);
        Match row = dao.GetMatch("m1", "s1");
        assertEquals("{\"a\":1}", row.getCurrentSetAnswers());
        dao.deleteMatch("m1", "s1", null);
        assertNull(dao.GetMatch("m1", "s1"));

        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        dao.insertOrUpdatePlayerImage("u1:f1", bitmap);
        // The image is stored as bytes and compared with HWMUtility's conversion of the same
        // bitmap.
        assertArrayEquals(HWMUtility.convertBitmapTobytes(bitmap), dao.getPlayerImage("u1:f1").getImageData());
    }

    @Test
    public void screensTakeThePreferredLanguage() {
        HWMLanguageManager.getInstance().setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageFrench, true);
        // The activity is built after the language is set, so its resources must carry the French
        // locale.
        Activity faq = Robolectric.buildActivity(HWMFaqActivity.class).setup().get();
        assertEquals("fr", faq.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
