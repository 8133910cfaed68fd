package com.pelvitix.setting.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import com.android.inputmethod.keyboard.kbquicksetting.ClipItemData;

/**
 * DAO for table "CLIP_ITEM_DATA".
*/
public class ClipItemDataDao extends fd.a_2 {

    public static final String TABLENAME = "CLIP_ITEM_DATA";

    /**
     * Properties of entity ClipItemData.
     */
    public static class Properties {
        /**
         * The first argument of each entry equals the column's position in createTable and its
         * offset in readEntity. Adding or moving a column means changing all three together.
         */
        public final static fd.g_2 Id = new fd.g_2(0, Long.class, "id", true, "_id");
        public final static fd.g_2 Time = new fd.g_2(1, long.class, "time", false, "TIME");
        public final static fd.g_2 Text = new fd.g_2(2, String.class, "text", false, "TEXT");
        public final static fd.g_2 IsShowed = new fd.g_2(3, boolean.class, "isShowed", false, "IS_SHOWED");
        public final static fd.g_2 Pin = new fd.g_2(4, boolean.class, "pin", false, "PIN");
    }


    public ClipItemDataDao(fg.a_2 databaseConfig, DaoSession daoSession) {
        super(databaseConfig, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(fe.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes both the bind index (position + 1) used in bindValues and the
        // cursor offset used in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"CLIP_ITEM_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"TEXT\" TEXT," + // 2: text
                "\"IS_SHOWED\" INTEGER NOT NULL ," + // 3: isShowed
                "\"PIN\" INTEGER NOT NULL );"); // 4: pin
    }

    /** Drops the underlying database table. */
    public static void dropTable(fe.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLIP_ITEM_DATA\"";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(SQLiteStatement stmt, ClipItemData entity) {
        // The statement can be reused across entities. Clearing it first means a skipped bind,
        // such as a null id or null text, goes in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getItemId();
        // A null id leaves _id NULL, so SQLite assigns the next row id. With AUTOINCREMENT, an id
        // freed by a delete is never handed out again.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        // Booleans are stored as 1 or 0, and readEntity treats any nonzero value as true.
        stmt.bindLong(4, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(5, entity.isLocked() ? 1L: 0L);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(fe.c_2 stmt, ClipItemData entity) {
        // This overload must bind the same indices in the same order as the SQLiteStatement one
        // above.
        stmt.clearBindings();
 
        Long id = entity.getItemId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        stmt.bindLong(4, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(5, entity.isLocked() ? 1L: 0L);
    }

    /** Reads the primary key at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the cursor row at the given offset. */
    public ClipItemData readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + position. If this entity's columns start at column 3 of a
        // row, time is read from column 4.
        ClipItemData entity = new ClipItemData(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.getShort(offset + 3) != 0, // isShowed
            cursor.getShort(offset + 4) != 0 // pin
        );
        return entity;
    }
    
    /** Stores the new row id in the entity. */
    protected final Long updateKeyAfterInsert(ClipItemData entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id returned by the insert is the _id value, so after
        // this the entity carries the key of its own row.
        entity.setItemId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    public Long getKey(ClipItemData entity) {
        if(entity != null) {
            return entity.getItemId();
        } else {
            return null;
        }
    }

    // Entry points called by the base DAO; they forward to the typed methods above.

    @Override
    protected Object E(Object entity, long rowId) {
        return updateKeyAfterInsert((ClipItemData) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (ClipItemData) entity);
    }

    @Override
    protected void a(fe.c_2 stmt, Object entity) {
        bindValues(stmt, (ClipItemData) entity);
    }

    @Override
    public Object bU(Object entity) {
        return getKey((ClipItemData) entity);
    }

    @Override
    public Object e(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    @Override
    public Object f(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }
    
}
