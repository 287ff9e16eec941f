/*
 * Wraps a local greenDAO database that stores per-match set answers and per-user image bytes. init
 * must run first to create the open helper; until then every method does nothing or returns null.
 * Each operation opens the database through the helper, wraps it in a new DaoMaster and DaoSession
 * and works through that session's DAO, so no session or identity cache is kept between calls.
 * Lookups return one row by key, or null when none or several match, and the insert-or-update
 * methods run a lookup first, then either update that row or insert a new one.
 */
package com.torbenor.petitbac.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torbenor.petitbac.greendao.DaoMaster;
import com.torbenor.petitbac.greendao.DaoSession;
import com.torbenor.petitbac.greendao.Match;
import com.torbenor.petitbac.greendao.MatchDao;
import com.torbenor.petitbac.greendao.PlayerImage;
import com.torbenor.petitbac.greendao.PlayerImageDao;
import com.torbenor.petitbac.utility.HWMUtility;

import java.util.List;

public class HWMGreenDaoManager {

    private static HWMGreenDaoManager instance;
    /**
     * Null until init; its database name picks the file every session here opens.
     */
    private DaoMaster.DevOpenHelper helper;

    public static HWMGreenDaoManager getInstance() {

        if (instance == null) {
            instance = new HWMGreenDaoManager();
        }

        return instance;
    }

    public void init(Context context) {
        // DevOpenHelper is greenDAO's development helper, which drops and recreates all tables
        // when the schema version changes.
        helper = new DaoMaster.DevOpenHelper(context, "fightlist-greendao-db", null);
    }

    /**
     * Separate from the interfaces package type of the same name; it receives the stored Match, or
     * null after a delete.
     */
    public interface HWMICompletion {
        public void onSuccess(Match object);
    }

    /**
     * Stores the two ids and the given answers, which may be null, on a new row.
     */
    private void insertMatch(String matchId, String currentSetId, String currentSetAnswers, HWMICompletion completion) {

        // Without init nothing is stored and the completion is never called.
        if (helper != null) {
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            MatchDao matchDao = daoSession.getMatchDao();

            Match match = new Match();
            match.setMatchId(matchId);
            match.setCurrentSetId(currentSetId);
            match.setCurrentSetAnswers(currentSetAnswers);

            matchDao.insert(match);

            // The completion receives the same Match object that was just inserted.
            if (completion != null) {
                completion.onSuccess(match);
            }
        }

    }

    public Match GetMatch(String matchId, String currentSetId) {

        if (helper != null) {
            DaoMaster daoMaster = new DaoMaster(helper.getReadableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            MatchDao matchDao = daoSession.getMatchDao();
            Match userMath = null;

            try {

                // uniqueOrThrow throws when no row, or more than one row, matches both ids; the
                // catch turns either case into a null return.
                userMath = matchDao.queryBuilder()
                        .where(MatchDao.Properties.MatchId.eq(matchId))
                        .where(MatchDao.Properties.CurrentSetId.eq(currentSetId))
                        .uniqueOrThrow();

            } catch (Exception e) {
                Log.d("getMatch", e.toString());
            }

            return userMath;
        }

        return null;
    }

    public void deleteMatch(String matchId, String currentSetId, HWMICompletion completion) {

        // The lookup uses its own read session; the row is then deleted through a fresh writable
        // session. When no single row matches, nothing is deleted and no callback fires, and on
        // success the completion gets null rather than the deleted match.
        Match match = GetMatch(matchId, currentSetId);

        if (match != null) {
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            MatchDao matchDao = daoSession.getMatchDao();

            matchDao.delete(match);

            if (completion != null) {
                completion.onSuccess(null);
            }
        }
    }

    public void insertOrUpdateMatch(String matchId, String currentSetId, String currentSetAnswers, HWMICompletion completion) {

        // Example: a stored row for match m1 and set s1 with answers a, called with answers b, is
        // updated to b and passed to completion; called with null answers, it is left as is and
        // completion is not called.
        Match existingMatch = GetMatch(matchId, currentSetId);

        if (existingMatch != null && helper != null) {

            // An existing match is left untouched when there are no answers to store
            if (currentSetAnswers == null) {
                return;
            }

            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            MatchDao matchDao = daoSession.getMatchDao();

            existingMatch.setCurrentSetAnswers(currentSetAnswers);
            matchDao.update(existingMatch);

            if (completion != null) {
                completion.onSuccess(existingMatch);
            }

        } else {

            // A new row is stored with the given answers.
            insertMatch(matchId, currentSetId, currentSetAnswers, completion);
        }
    }

    /**
     * Converts the bitmap with HWMUtility.convertBitmapTobytes and stores the bytes on a new row
     * keyed by user id.
     */
    private void insertPlayerImage(String userId, Bitmap bitmap) {

        if (helper != null) {

            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao userImageDao = daoSession.getPlayerImageDao();

            PlayerImage userImage = new PlayerImage();

            userImage.setUserId(userId);
            userImage.setImageData(HWMUtility.convertBitmapTobytes(bitmap));

            userImageDao.insert(userImage);
        }
    }

    public void insertOrUpdatePlayerImage(String userId, Bitmap bitmap) {
        // Example: an existing row for user u has its image bytes replaced in place; when no
        // single row exists for u, a new row is inserted.
        PlayerImage existingPlayerImage = getPlayerImage(userId);

        if (existingPlayerImage != null && helper != null) {

            DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao playerImage = daoSession.getPlayerImageDao();

            existingPlayerImage.setImageData(HWMUtility.convertBitmapTobytes(bitmap));
            playerImage.update(existingPlayerImage);

        } else {

            insertPlayerImage(userId, bitmap);
        }
    }

    public PlayerImage getPlayerImage(String userId) {

        if (helper != null) {

            DaoMaster daoMaster = new DaoMaster(helper.getReadableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao playerImageDao = daoSession.getPlayerImageDao();
            PlayerImage playerImage = null;

            try {

                // As in GetMatch, no row or several rows for the user id both end in a null
                // return.
                playerImage = playerImageDao.queryBuilder()
                        .where(PlayerImageDao.Properties.UserId.eq(userId))
                        .uniqueOrThrow();

            } catch (Exception e) {
                Log.d("getPlayerImage", e.toString());
            }

            return playerImage;
        }

        return null;
    }

    public List<PlayerImage> getPlayerImages() {

        if (helper != null) {

            DaoMaster daoMaster = new DaoMaster(helper.getReadableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            PlayerImageDao playerImageDao = daoSession.getPlayerImageDao();
            List<PlayerImage> playerImages = null;

            try {

                // Loads every stored image with its bytes; the result is an empty list when the
                // table is empty, but null when the query throws or before init.
                playerImages = playerImageDao.queryBuilder().list();

            } catch (Exception e) {
                Log.d("getPlayerImages", e.toString());
            }

            return playerImages;
        }

        return null;
    }
}
