/*
 * Maps PlusInfo objects to rows of the PLUS_INFO SQLite table for greenDAO's AbstractDao, which
 * calls these methods when inserting, loading and updating. The column index in each Property, the
 * column order in createTable, the 1-based bind positions in bindValues and the 0-based cursor
 * offsets in readEntity all describe the same seven columns, so they must change together. The row
 * id is the key: it is bound only when set, read back from the cursor, and copied onto the entity
 * after an insert.
 */
package com.pelvitix.setting.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PlusInfoDao extends AbstractDao<PlusInfo, Long> {

    public static final String TABLENAME = "PLUS_INFO";

    /**
     * Properties of entity PlusInfo.<br/>
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 6 match the cursor offsets used in readEntity. Several property
         * names differ from the entity accessors bindValues uses, such as plusName through
         * getTitle, rateStar through getRating and numberOfReminders through getPromptCount.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property plusName           = new Property(1, String.class, "plusName", false, "PLUS_NAME");
        public final static Property rateStar       = new Property(2, float.class, "rateStar", false, "RATE_STAR");
        public final static Property rateStatus       = new Property(3, int.class, "rateStatus", false, "RATE_STATUS");
        public final static Property isSelect      = new Property(4, boolean.class, "isSelect", false, "IS_SELECT");
        public final static Property packageName          = new Property(5, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property numberOfReminders      = new Property(6, int.class, "numberOfReminders", false, "NUMBER_OF_REMINDERS");
    }

    public PlusInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
     * against an existing table does nothing instead of failing. The NOT NULL columns are the ones
     * bindValues binds unconditionally.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PLUS_NAME\" TEXT," + // 1: plusName
                "\"RATE_STAR\" REAL NOT NULL ," + // 2: rateStar
                "\"RATE_STATUS\" INTEGER NOT NULL ," + // 3: rateStatus
                "\"IS_SELECT\" INTEGER NOT NULL ," + // 4: isSelect
                "\"PACKAGE_NAME\" TEXT," + // 5: packageName
                "\"NUMBER_OF_REMINDERS\" INTEGER NOT NULL );"); // 6: numberOfReminders
    }

    /**
     * ifExists adds IF EXISTS, so dropping a missing table does not throw.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PlusInfo entity) {
        // Clearing first matters because the statement is reused. A null title or package name is
        // simply not bound, and the cleared slot then goes in as SQL NULL rather than the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When the id is null, slot 1 stays unbound and NULL is inserted into the
            // AUTOINCREMENT key, so SQLite assigns a new row id.
            stmt.bindLong(1, id);
        }
        String plusName = entity.getTitle();
        if (plusName != null) {
            stmt.bindString(2, plusName);
        }
        stmt.bindDouble(3, entity.getRating());
        stmt.bindLong(4, entity.getRateState());
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stmt.bindLong(5, entity.getIsSelect() ? 1L: 0L);

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(6, packageName);
        }
        stmt.bindLong(7, entity.getPromptCount());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlusInfo entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two overloads must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String plusName = entity.getTitle();
        if (plusName != null) {
            stmt.bindString(2, plusName);
        }
        stmt.bindDouble(3, entity.getRating());
        stmt.bindLong(4, entity.getRateState());
        stmt.bindLong(5, entity.getIsSelect() ? 1L: 0L);

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(6, packageName);
        }
        stmt.bindLong(7, entity.getPromptCount());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PlusInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0 within the row is the _id column; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override    
    public PlusInfo readEntity(Cursor cursor, int offset) {
        // Columns are read by position from offset onward, so with offset 3 the id comes from
        // cursor column 3 and the prompt count from column 9.
        PlusInfo entity = new PlusInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // plusName
                cursor.getFloat(offset + 2), // rateStar
                cursor.getInt(offset + 3), // rateStatus
                cursor.getShort(offset + 4) != 0, // isSelect

                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // packageName
                cursor.getInt(offset + 6) // numberOfReminders
        );
        return entity;
    }

    @Override
    protected final Long updateKeyAfterInsert(PlusInfo entity, long rowId) {
        // Copies the SQLite row id back onto the entity, so hasKey becomes true and later updates
        // address this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected boolean hasKey(PlusInfo entity) {
        // A null id means the entity has no row yet, or was built without one.
        return entity.getId() != null;
    }

    /** Fills an existing entity from the cursor row at the given offset. */
    @Override
    protected void readEntity(Cursor cursor, PlusInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRating(cursor.getFloat(offset + 2));
        entity.setRateState(cursor.getInt(offset + 3));
        // Any non-zero value reads as true, matching the 1 or 0 that bindValues writes.
        entity.setIsSelect(cursor.getShort(offset + 4) != 0);
        entity.setPackageName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPromptCount(cursor.getInt(offset + 6));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
