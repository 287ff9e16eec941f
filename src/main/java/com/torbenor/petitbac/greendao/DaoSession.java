/*
 * Builds one session over an SQLite database that owns one DAO each for Match, PlayerFightCoins
 * and PlayerImage rows. The constructor clones each DAO's configuration from the supplied map,
 * gives each clone an identity scope of the requested type, then builds the DAOs on those clones
 * and registers them by entity class. clear() empties those scopes, and the getters hand out the
 * DAOs built once per session.
 */
package com.torbenor.petitbac.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig matchDaoConfig;
    private final DaoConfig playerFightCoinsDaoConfig;
    private final DaoConfig playerImageDaoConfig;

    private final MatchDao matchDao;
    private final PlayerFightCoinsDao playerFightCoinsDao;
    private final PlayerImageDao playerImageDao;

    /**
     * The map must hold a config for each of the three DAO classes, since a missing entry makes
     * get return null and the clone call fails. The scope is set on the clone, not on the map's
     * entry.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        matchDaoConfig = daoConfigMap.get(MatchDao.class).clone();
        matchDaoConfig.initIdentityScope(type);

        playerFightCoinsDaoConfig = daoConfigMap.get(PlayerFightCoinsDao.class).clone();
        playerFightCoinsDaoConfig.initIdentityScope(type);

        playerImageDaoConfig = daoConfigMap.get(PlayerImageDao.class).clone();
        playerImageDaoConfig.initIdentityScope(type);

        matchDao = new MatchDao(matchDaoConfig, this);
        playerFightCoinsDao = new PlayerFightCoinsDao(playerFightCoinsDaoConfig, this);
        playerImageDao = new PlayerImageDao(playerImageDaoConfig, this);

        registerDao(Match.class, matchDao);
        registerDao(PlayerFightCoins.class, playerFightCoinsDao);
        registerDao(PlayerImage.class, playerImageDao);
    }
    
    /**
     * Empties the three identity scopes so cached entities are dropped; the DAOs themselves stay
     * usable.
     */
    public void clear() {
        matchDaoConfig.getIdentityScope().clear();
        playerFightCoinsDaoConfig.getIdentityScope().clear();
        playerImageDaoConfig.getIdentityScope().clear();
    }

    public MatchDao getMatchDao() {
        return matchDao;
    }

    public PlayerFightCoinsDao getPlayerFightCoinsDao() {
        return playerFightCoinsDao;
    }

    public PlayerImageDao getPlayerImageDao() {
        return playerImageDao;
    }

}
