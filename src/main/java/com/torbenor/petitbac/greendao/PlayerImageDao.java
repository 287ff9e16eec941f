/*
 * Maps PlayerImage objects to PLAYER_IMAGE rows for greenDAO, with the image kept as a BLOB.
 * bindValues writes the fields into a statement, readEntity fills an object from a cursor starting
 * at an offset, and updateKeyAfterInsert stores the new row id. Ordinals, column order, bind
 * indexes (ordinal plus one) and cursor offsets must match each other.
 */
package com.torbenor.petitbac.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PLAYER_IMAGE".
 */
public class PlayerImageDao extends AbstractDao<PlayerImage, Long> {

    public static final String TABLENAME = "PLAYER_IMAGE";

    /**
     * Properties of entity PlayerImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, the primary key, is SQLite's "_id"; the ordinals give each column's place
         * after the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property ImageData = new Property(2, byte[].class, "imageData", false, "IMAGE_DATA");
    }

    public PlayerImageDao(DaoConfig config) {
        super(config);
    }

    public PlayerImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IMAGE_DATA is a BLOB, so the bytes are stored as they are, without any text encoding.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYER_IMAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "\"USER_ID\" TEXT, " +
                "\"IMAGE_DATA\" BLOB);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAYER_IMAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlayerImage entity) {
        // Clearing first stores a null userId or imageData as NULL instead of a value bound for an
        // earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        byte[] imageData = entity.getImageData();
        if (imageData != null) {
            // The bytes are bound as a BLOB to parameter 3, matching the IMAGE_DATA column.
            stmt.bindBlob(3, imageData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayerImage readEntity(Cursor cursor, int offset) {
        PlayerImage entity = new PlayerImage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayerImage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getBlob gives a new array holding the stored bytes; a NULL column gives null.
        entity.setImageData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PlayerImage entity, long rowId) {
        // The row id of the insert is the _id value, so the entity now has the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayerImage entity) {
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
