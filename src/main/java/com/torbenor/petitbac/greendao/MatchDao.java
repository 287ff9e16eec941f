/*
 * Maps Match objects to rows of the MATCH table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema. bindValues writes an entity's four fields into a statement, and
 * readKey and readEntity read them back from a cursor starting at a column offset. The column
 * order in Properties, the CREATE TABLE text, the 1-based bind indexes and the cursor offsets must
 * all agree, so changing one means changing the rest. updateKeyAfterInsert stores the new row id
 * on the entity, so getKey returns it afterwards.
 */
package com.torbenor.petitbac.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MATCH".
 */
public class MatchDao extends AbstractDao<Match, Long> {

    public static final String TABLENAME = "MATCH";

    /**
     * Properties of entity Match.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal: its cursor position relative to the offset,
         * and one less than its bind index in bindValues (ordinal 1 is bind index 2).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MatchId = new Property(1, String.class, "matchId", false, "MATCH_ID");
        public final static Property CurrentSetId = new Property(2, String.class, "currentSetId", false, "CURRENT_SET_ID");
        public final static Property CurrentSetAnswers = new Property(3, String.class, "currentSetAnswers", false, "CURRENT_SET_ANSWERS");
    }

    public MatchDao(DaoConfig config) {
        super(config);
    }

    public MatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id lets SQLite assign the id when none is bound; every other column is
        // nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"MATCH\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "\"MATCH_ID\" TEXT, " +
                "\"CURRENT_SET_ID\" TEXT, " +
                "\"CURRENT_SET_ANSWERS\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATCH\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Match entity) {
        // The statement can be reused, so clearing first makes a null field that is left unbound
        // go in as NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite picks the row id.
            stmt.bindLong(1, id);
        }
        String matchId = entity.getMatchId();
        if (matchId != null) {
            stmt.bindString(2, matchId);
        }
        String currentSetId = entity.getCurrentSetId();
        if (currentSetId != null) {
            stmt.bindString(3, currentSetId);
        }
        String currentSetAnswers = entity.getCurrentSetAnswers();
        if (currentSetAnswers != null) {
            stmt.bindString(4, currentSetAnswers);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start anywhere in a wider row; offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Match readEntity(Cursor cursor, int offset) {
        Match entity = new Match();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Match entity, int offset) {
        // getLong would give 0 for a NULL column, so isNull keeps a missing id as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMatchId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCurrentSetId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentSetAnswers(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Match entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, the SQLite row id is the _id value itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Match entity) {
        // A null entity gives a null key instead of throwing.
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
