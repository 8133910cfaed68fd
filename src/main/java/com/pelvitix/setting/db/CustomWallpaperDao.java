package com.pelvitix.setting.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CUSTOM_WALLPAPER".
*/
public class CustomWallpaperDao extends AbstractDao<PhotoWallpaper, Long> {

    public static final String TABLENAME = "CUSTOM_WALLPAPER";

    /**
     * Properties of entity PhotoWallpaper.
     */
    public static class Properties {
        /**
         * The first argument of each entry equals the column's position in createTable and its
         * offset in readEntity. Bind indices are that number + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CustomKbBgPath = new Property(1, String.class, "customKbBgPath", false, "CUSTOM_KB_BG_PATH");
        public final static Property KeyOpacity = new Property(2, int.class, "keyOpacity", false, "KEY_OPACITY");
        public final static Property CreateTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
    }


    public CustomWallpaperDao(DaoConfig databaseConfig, DaoSession daoSession) {
        super(databaseConfig, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no AUTOINCREMENT here. If the row with the highest id is deleted, SQLite may
        // hand that id out again to a later insert.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_WALLPAPER\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CUSTOM_KB_BG_PATH\" TEXT," + // 1: customKbBgPath
                "\"KEY_OPACITY\" INTEGER NOT NULL ," + // 2: keyOpacity
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 3: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_WALLPAPER\"";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(SQLiteStatement stmt, PhotoWallpaper entity) {
        // The statement can be reused across entities. Clearing it first makes a skipped bind,
        // such as a null id or null path, go in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String customKbBgPath = entity.getKeyboardBgUrl();
        if (customKbBgPath != null) {
            stmt.bindString(2, customKbBgPath);
        }
        stmt.bindLong(3, entity.getKeyColor());
        // CREATE_TIME is filled from getTimestamp(). Both bind and read use long, so the full
        // 64-bit value is kept.
        stmt.bindLong(4, entity.getTimestamp());
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(DatabaseStatement stmt, PhotoWallpaper entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String customKbBgPath = entity.getKeyboardBgUrl();
        if (customKbBgPath != null) {
            stmt.bindString(2, customKbBgPath);
        }
        stmt.bindLong(3, entity.getKeyColor());
        stmt.bindLong(4, entity.getTimestamp());
    }

    /** Reads the primary key at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the cursor row at the given offset. */
    public PhotoWallpaper readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + position. With offset 2, CREATE_TIME comes from column 5.
        PhotoWallpaper entity = new PhotoWallpaper(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // customKbBgPath
            cursor.getInt(offset + 2), // keyOpacity
            cursor.getLong(offset + 3) // createTime
        );
        return entity;
    }
    
    /** Stores the new row id in the entity. */
    protected final Long updateKeyAfterInsert(PhotoWallpaper entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id returned by the insert is the _id value, so after
        // this the entity carries the key of its own row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    public Long getKey(PhotoWallpaper entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(PhotoWallpaper entity) {
        return entity.getId() != null;
    }

    /** Fills an existing entity from the cursor row at the given offset. */
    @Override
    protected void readEntity(Cursor cursor, PhotoWallpaper entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyboardBgUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKeyColor(cursor.getInt(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
