/*
 * Maps PlayerFightCoins objects to PLAYER_FIGHT_COINS rows for greenDAO. bindValues writes the
 * three fields into a statement, and readEntity fills an object from a cursor starting at an
 * offset. The Properties ordinals, the CREATE TABLE column order, the bind indexes (ordinal plus
 * one) and the cursor offsets must stay in step. After an insert, updateKeyAfterInsert puts the
 * new row id into the entity.
 */
package com.torbenor.petitbac.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PLAYER_FIGHT_COINS".
 */
public class PlayerFightCoinsDao extends AbstractDao<PlayerFightCoins, Long> {

    public static final String TABLENAME = "PLAYER_FIGHT_COINS";

    /**
     * Properties of entity PlayerFightCoins.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in SQLite's "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FightCoins = new Property(2, Integer.class, "fightCoins", false, "FIGHT_COINS");
    }

    public PlayerFightCoinsDao(DaoConfig config) {
        super(config);
    }

    public PlayerFightCoinsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // FIGHT_COINS is an INTEGER column that may be NULL, matching the nullable Integer field.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYER_FIGHT_COINS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "\"USER_ID\" TEXT, " +
                "\"FIGHT_COINS\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYER_FIGHT_COINS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlayerFightCoins entity) {
        // Clearing first makes every null field below go in as NULL, not a value left over from an
        // earlier bind.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        Integer fightCoins = entity.getFightCoins();
        if (fightCoins != null) {
            // The Integer is widened to long, since SQLite statements bind whole numbers only as
            // long.
            stmt.bindLong(3, fightCoins);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; NULL gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayerFightCoins readEntity(Cursor cursor, int offset) {
        PlayerFightCoins entity = new PlayerFightCoins();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayerFightCoins entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getInt reads the column back into the Integer field; a NULL stays null instead of
        // turning into 0.
        entity.setFightCoins(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PlayerFightCoins entity, long rowId) {
        // The row id SQLite returned becomes the entity's id, so later updates and deletes can
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayerFightCoins entity) {
        // A null entity has no key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
