/*
 * Maps TranslateCache entities to rows of the TRANSLATE_CACHE table: an auto-assigned _id plus
 * four nullable TEXT columns. greenDAO's AbstractDao calls bindValues to write an entity,
 * readEntity and readKey to turn a cursor row back into one, and updateKeyAfterInsert to give a
 * new entity its row id. Property ordinals, createTable column order, bind positions and cursor
 * offsets describe the same five columns and must change together.
 */
package com.pelvitix.setting.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TranslateCacheDao extends AbstractDao<TranslateCache, Long> {

    public static final String TABLENAME = "TRANSLATE_CACHE";

    /**
     * Properties of entity TranslateCache.<br/>
     */
    public static class Properties {
        /**
         * The constants are named sourceLang, targetLang, original and translation, but the
         * property names recorded are sl, tl, orig and trans. The getters bindValues uses are
         * getSrcLang, getTl, getOrig and getTrans.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property sourceLang           = new Property(1, String.class, "sl", false, "SL");
        public final static Property targetLang       = new Property(2, String.class, "tl", false, "TL");
        public final static Property original       = new Property(3, String.class, "orig", false, "ORIG");
        public final static Property translation      = new Property(4, String.class, "trans", false, "TRANS");

    }

    public TranslateCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Unlike PLUS_INFO, every data column here allows NULL, so an entry with only some texts set
     * can still be stored.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SL\" TEXT," + // 1: sl
                "\"TL\" TEXT," + // 2: tl
                "\"ORIG\" TEXT," + // 3: orig
                "\"TRANS\" TEXT);"); // 4: trans
    }

    /**
     * With ifExists true the statement becomes DROP TABLE IF EXISTS, which does nothing when the
     * table is missing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslateCache entity) {
        // Clearing stops a null value from inheriting the previous entity's binding on this reused
        // statement; slots left unbound go in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, so SQLite assigns the next AUTOINCREMENT value on
            // insert.
            stmt.bindLong(1, id);
        }
        String sl = entity.getSrcLang();
        if (sl != null) {
            stmt.bindString(2, sl);
        }
        String tl = entity.getTl();
        if (tl != null) {
            stmt.bindString(3, tl);
        }
        String orig = entity.getOrig();
        if (orig != null) {
            stmt.bindString(4, orig);
        }
        String trans = entity.getTrans();
        if (trans != null) {
            stmt.bindString(5, trans);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslateCache entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; both must bind
        // the same positions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String sl = entity.getSrcLang();
        if (sl != null) {
            stmt.bindString(2, sl);
        }
        String tl = entity.getTl();
        if (tl != null) {
            stmt.bindString(3, tl);
        }
        String orig = entity.getOrig();
        if (orig != null) {
            stmt.bindString(4, orig);
        }
        String trans = entity.getTrans();
        if (trans != null) {
            stmt.bindString(5, trans);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TranslateCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the row's offset; NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override    
    public TranslateCache readEntity(Cursor cursor, int offset) {
        // Every column goes through an isNull check, so stored NULLs come back as null fields on
        // the new entity.
        TranslateCache entity = new TranslateCache(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // orig
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // trans
        );
        return entity;
    }

    @Override
    protected final Long updateKeyAfterInsert(TranslateCache entity, long rowId) {
        // Writes the new row id into the entity, which makes hasKey true for later update or
        // delete calls.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected boolean hasKey(TranslateCache entity) {
        return entity.getId() != null;
    }

    /** Fills an existing entity from the cursor row at the given offset. */
    @Override
    protected void readEntity(Cursor cursor, TranslateCache entity, int offset) {
        // Column order here must match the constructor-based readEntity above; with offset 2, for
        // example, the translation comes from cursor column 6.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSrcLang(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrig(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTrans(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
