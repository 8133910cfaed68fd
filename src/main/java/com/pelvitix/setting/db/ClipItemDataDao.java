/*
 * Maps ClipItemData objects to rows of the CLIP_ITEM_DATA SQLite table through greenDAO's
 * AbstractDao, keyed by a Long id. createTable and dropTable manage the schema. The two bindValues
 * overloads write an entity's five fields into statement parameters, and the two readEntity
 * methods turn a cursor row into a new entity or refill an existing one. All of them depend on one
 * column order: Properties ordinal n, CREATE TABLE column n, bind index n + 1 and cursor offset
 * offset + n must stay aligned.
 */
package com.pelvitix.setting.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import com.android.inputmethod.keyboard.kbquicksetting.ClipItemData;

/**
 * DAO for table "CLIP_ITEM_DATA".
*/
public class ClipItemDataDao extends AbstractDao<ClipItemData, Long> {

    public static final String TABLENAME = "CLIP_ITEM_DATA";

    /**
     * Properties of entity ClipItemData.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag and maps to SQLite's "_id" column, which readKey
         * reads at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property IsShowed = new Property(3, boolean.class, "isShowed", false, "IS_SHOWED");
        public final static Property Pin = new Property(4, boolean.class, "pin", false, "PIN");
    }


    public ClipItemDataDao(DaoConfig databaseConfig, DaoSession daoSession) {
        super(databaseConfig, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLIP_ITEM_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"TEXT\" TEXT," + // 2: text
                "\"IS_SHOWED\" INTEGER NOT NULL ," + // 3: isShowed
                "\"PIN\" INTEGER NOT NULL );"); // 4: pin
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLIP_ITEM_DATA\"";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(SQLiteStatement stmt, ClipItemData entity) {
        // Clearing first resets every parameter to NULL, so a null id or text left unbound is
        // stored as NULL rather than a value from the statement's previous use.
        stmt.clearBindings();
 
        Long id = entity.getItemId();
        // A null id stays NULL, and the AUTOINCREMENT key then gets a fresh rowid from SQLite,
        // which updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        // isPinned fills parameter 4, the IS_SHOWED column, and isLocked fills parameter 5, the
        // PIN column; each is stored as 1 or 0.
        stmt.bindLong(4, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(5, entity.isLocked() ? 1L: 0L);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(DatabaseStatement stmt, ClipItemData entity) {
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
        // Cursor offsets are the bind indexes minus one, and any nonzero value in the two boolean
        // columns reads back as true.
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
        // Writing the rowid into the entity lets later updates and deletes find the same row.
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

    @Override
    protected boolean hasKey(ClipItemData entity) {
        return entity.getItemId() != null;
    }

    /** Fills an existing entity from the cursor row at the given offset. */
    @Override
    protected void readEntity(Cursor cursor, ClipItemData entity, int offset) {
        // Uses the same offsets as the constructor path, so IS_SHOWED goes to setPinned and PIN to
        // setLocked, matching what bindValues wrote.
        entity.setItemId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPinned(cursor.getShort(offset + 3) != 0);
        entity.setLocked(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
