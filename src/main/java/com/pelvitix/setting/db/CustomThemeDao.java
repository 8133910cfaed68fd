/*
 * Persists CustomTheme objects in the CUSTOM_THEME table through greenDAO's AbstractDao, keyed by
 * a Long id the database assigns on insert. The static createTable and dropTable build and remove
 * the 24-column schema. bindValues copies an entity's getters into the 1-based parameters of an
 * insert or update, readEntity rebuilds or refills an entity from a cursor row, and
 * updateKeyAfterInsert writes the new rowid back. These steps agree only by position: CREATE TABLE
 * column n is Properties ordinal n, bind index n + 1 and cursor offset offset + n, so reordering
 * or adding a column must be done everywhere at once.
 */
package com.pelvitix.setting.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CUSTOM_THEME".
*/
public class CustomThemeDao extends AbstractDao<CustomTheme, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CUSTOM_THEME";

    /**
     * Properties of entity CustomTheme.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only Id has the key flag, and ordinals run 0 to 23 without gaps, matching the column
         * order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CustomKbBgColor = new Property(1, int.class, "customKbBgColor", false, "CUSTOM_KB_BG_COLOR");
        public final static Property KeyOpacity = new Property(2, int.class, "keyOpacity", false, "KEY_OPACITY");
        public final static Property FontColor = new Property(3, int.class, "fontColor", false, "FONT_COLOR");
        public final static Property KeyColor = new Property(4, int.class, "keyColor", false, "KEY_COLOR");
        public final static Property SwipeColor = new Property(5, int.class, "swipeColor", false, "SWIPE_COLOR");
        public final static Property SwipeOpacity = new Property(6, int.class, "swipeOpacity", false, "SWIPE_OPACITY");
        public final static Property SwipeSize = new Property(7, int.class, "swipeSize", false, "SWIPE_SIZE");
        public final static Property KeyStyle = new Property(8, int.class, "keyStyle", false, "KEY_STYLE");
        public final static Property Shape = new Property(9, int.class, "shape", false, "SHAPE");
        /**
         * This boolean and those at ordinals 22 and 23 are kept in INTEGER NOT NULL columns
         * holding 1 or 0.
         */
        public final static Property KeyboardBgFromColor = new Property(10, boolean.class, "keyboardBgFromColor", false, "KEYBOARD_BG_FROM_COLOR");
        /**
         * String properties map to nullable TEXT columns, while the int and boolean ones are NOT
         * NULL, since primitives cannot be null.
         */
        public final static Property CustomKbBgPath = new Property(11, String.class, "customKbBgPath", false, "CUSTOM_KB_BG_PATH");
        public final static Property CustomKbBgOriginPath = new Property(12, String.class, "customKbBgOriginPath", false, "CUSTOM_KB_BG_ORIGIN_PATH");
        public final static Property CustomPreviewKbPath = new Property(13, String.class, "customPreviewKbPath", false, "CUSTOM_PREVIEW_KB_PATH");
        public final static Property SettingName = new Property(14, String.class, "settingName", false, "SETTING_NAME");
        public final static Property FontSettingName = new Property(15, String.class, "fontSettingName", false, "FONT_SETTING_NAME");
        public final static Property ButtonResUrl = new Property(16, String.class, "buttonResUrl", false, "BUTTON_RES_URL");
        public final static Property SwipeResUrl = new Property(17, String.class, "swipeResUrl", false, "SWIPE_RES_URL");
        /**
         * themeId sits between string columns, so its bind index is 19 and its cursor offset is
         * offset + 18, apart from the other int columns.
         */
        public final static Property ThemeId = new Property(18, int.class, "themeId", false, "THEME_ID");
        public final static Property KeySound = new Property(19, String.class, "keySound", false, "KEY_SOUND");
        public final static Property BackgroundUrl = new Property(20, String.class, "backgroundUrl", false, "BACKGROUND_URL");
        public final static Property PreviewUrl = new Property(21, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property Mine = new Property(22, boolean.class, "mine", false, "MINE");
        public final static Property Download = new Property(23, boolean.class, "download", false, "DOWNLOAD");
    }


    public CustomThemeDao(DaoConfig databaseConfig, DaoSession daoSession) {
        super(databaseConfig, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeat calls
        // on an existing database leave the table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite picks a new id when none is bound
        // and does not reuse ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_THEME\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CUSTOM_KB_BG_COLOR\" INTEGER NOT NULL ," + // 1: customKbBgColor
                "\"KEY_OPACITY\" INTEGER NOT NULL ," + // 2: keyOpacity
                "\"FONT_COLOR\" INTEGER NOT NULL ," + // 3: fontColor
                "\"KEY_COLOR\" INTEGER NOT NULL ," + // 4: keyColor
                "\"SWIPE_COLOR\" INTEGER NOT NULL ," + // 5: swipeColor
                "\"SWIPE_OPACITY\" INTEGER NOT NULL ," + // 6: swipeOpacity
                "\"SWIPE_SIZE\" INTEGER NOT NULL ," + // 7: swipeSize
                "\"KEY_STYLE\" INTEGER NOT NULL ," + // 8: keyStyle
                "\"SHAPE\" INTEGER NOT NULL ," + // 9: shape
                "\"KEYBOARD_BG_FROM_COLOR\" INTEGER NOT NULL ," + // 10: keyboardBgFromColor
                "\"CUSTOM_KB_BG_PATH\" TEXT," + // 11: customKbBgPath
                "\"CUSTOM_KB_BG_ORIGIN_PATH\" TEXT," + // 12: customKbBgOriginPath
                "\"CUSTOM_PREVIEW_KB_PATH\" TEXT," + // 13: customPreviewKbPath
                "\"SETTING_NAME\" TEXT," + // 14: settingName
                "\"FONT_SETTING_NAME\" TEXT," + // 15: fontSettingName
                "\"BUTTON_RES_URL\" TEXT," + // 16: buttonResUrl
                "\"SWIPE_RES_URL\" TEXT," + // 17: swipeResUrl
                "\"THEME_ID\" INTEGER NOT NULL ," + // 18: themeId
                "\"KEY_SOUND\" TEXT," + // 19: keySound
                "\"BACKGROUND_URL\" TEXT," + // 20: backgroundUrl
                "\"PREVIEW_URL\" TEXT," + // 21: previewUrl
                "\"MINE\" INTEGER NOT NULL ," + // 22: mine
                "\"DOWNLOAD\" INTEGER NOT NULL );"); // 23: download
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error
        // through execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_THEME\"";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(SQLiteStatement stmt, CustomTheme entity) {
        // Clearing first resets every parameter to NULL; a reused statement would otherwise keep
        // the previous entity's strings wherever this entity has null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving the id unbound inserts NULL into the key column, which makes SQLite generate the
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Getter names differ from column names, and the value written is whatever the getter
        // returns: getBackgroundColor fills CUSTOM_KB_BG_COLOR, getKeyColor fills KEY_OPACITY, and
        // so on down to getKeyRadius filling SWIPE_SIZE; the refill readEntity hands each column
        // back to the matching setter.
        stmt.bindLong(2, entity.getBackgroundColor());
        stmt.bindLong(3, entity.getKeyColor());
        stmt.bindLong(4, entity.getKeyPressedColor());
        stmt.bindLong(5, entity.getFunctionKeyColor());
        stmt.bindLong(6, entity.getTextColor());
        stmt.bindLong(7, entity.getKeyAlpha());
        stmt.bindLong(8, entity.getKeyRadius());
        stmt.bindLong(9, entity.getKeyStyle());
        stmt.bindLong(10, entity.getShape());
        // true is stored as 1 and false as 0, and both readEntity methods read it back as getShort
        // != 0.
        stmt.bindLong(11, entity.isKeyboardBgFromColor() ? 1L: 0L);
 
        // getKeyboardBgUrl fills CUSTOM_KB_BG_PATH, getKeyboardBgPath fills
        // CUSTOM_KB_BG_ORIGIN_PATH and getKeyboardBgName fills CUSTOM_PREVIEW_KB_PATH; each is
        // skipped when null, so its column stays NULL.
        String customKbBgPath = entity.getKeyboardBgUrl();
        if (customKbBgPath != null) {
            stmt.bindString(12, customKbBgPath);
        }
 
        String customKbBgOriginPath = entity.getKeyboardBgPath();
        if (customKbBgOriginPath != null) {
            stmt.bindString(13, customKbBgOriginPath);
        }
 
        String customPreviewKbPath = entity.getKeyboardBgName();
        if (customPreviewKbPath != null) {
            stmt.bindString(14, customPreviewKbPath);
        }
 
        String settingName = entity.getSettingName();
        if (settingName != null) {
            stmt.bindString(15, settingName);
        }
 
        String fontSettingName = entity.getFontSettingName();
        if (fontSettingName != null) {
            stmt.bindString(16, fontSettingName);
        }
 
        String buttonResUrl = entity.getButtonResUrl();
        if (buttonResUrl != null) {
            stmt.bindString(17, buttonResUrl);
        }
 
        String swipeResUrl = entity.getSwipeResUrl();
        if (swipeResUrl != null) {
            stmt.bindString(18, swipeResUrl);
        }
        // int values bind through bindLong; a negative int such as -1 is stored as -1, and getInt
        // returns it unchanged.
        stmt.bindLong(19, entity.getThemeId());
 
        String keySound = entity.getKeySound();
        if (keySound != null) {
            stmt.bindString(20, keySound);
        }
 
        String backgroundUrl = entity.getBackgroundUrl();
        if (backgroundUrl != null) {
            stmt.bindString(21, backgroundUrl);
        }
 
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(22, previewUrl);
        }
        // isShowPreview fills the MINE column and isEnabled fills DOWNLOAD, read back by
        // setShowPreview and setEnabled.
        stmt.bindLong(23, entity.isShowPreview() ? 1L: 0L);
        stmt.bindLong(24, entity.isEnabled() ? 1L: 0L);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(DatabaseStatement stmt, CustomTheme entity) {
        // Same column mapping as the SQLiteStatement overload, applied to greenDAO's Database
        // statement wrapper; both overloads must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBackgroundColor());
        stmt.bindLong(3, entity.getKeyColor());
        stmt.bindLong(4, entity.getKeyPressedColor());
        stmt.bindLong(5, entity.getFunctionKeyColor());
        stmt.bindLong(6, entity.getTextColor());
        stmt.bindLong(7, entity.getKeyAlpha());
        stmt.bindLong(8, entity.getKeyRadius());
        stmt.bindLong(9, entity.getKeyStyle());
        stmt.bindLong(10, entity.getShape());
        stmt.bindLong(11, entity.isKeyboardBgFromColor() ? 1L: 0L);
 
        String customKbBgPath = entity.getKeyboardBgUrl();
        if (customKbBgPath != null) {
            stmt.bindString(12, customKbBgPath);
        }
 
        String customKbBgOriginPath = entity.getKeyboardBgPath();
        if (customKbBgOriginPath != null) {
            stmt.bindString(13, customKbBgOriginPath);
        }
 
        String customPreviewKbPath = entity.getKeyboardBgName();
        if (customPreviewKbPath != null) {
            stmt.bindString(14, customPreviewKbPath);
        }
 
        String settingName = entity.getSettingName();
        if (settingName != null) {
            stmt.bindString(15, settingName);
        }
 
        String fontSettingName = entity.getFontSettingName();
        if (fontSettingName != null) {
            stmt.bindString(16, fontSettingName);
        }
 
        String buttonResUrl = entity.getButtonResUrl();
        if (buttonResUrl != null) {
            stmt.bindString(17, buttonResUrl);
        }
 
        String swipeResUrl = entity.getSwipeResUrl();
        if (swipeResUrl != null) {
            stmt.bindString(18, swipeResUrl);
        }
        stmt.bindLong(19, entity.getThemeId());
 
        String keySound = entity.getKeySound();
        if (keySound != null) {
            stmt.bindString(20, keySound);
        }
 
        String backgroundUrl = entity.getBackgroundUrl();
        if (backgroundUrl != null) {
            stmt.bindString(21, backgroundUrl);
        }
 
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(22, previewUrl);
        }
        stmt.bindLong(23, entity.isShowPreview() ? 1L: 0L);
        stmt.bindLong(24, entity.isEnabled() ? 1L: 0L);
    }

    /** Reads the primary key at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key is at cursor column 0; if a query places three other columns
        // before this table's, offset 3 reads the key at column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the cursor row at the given offset. */
    public CustomTheme readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so offset + n reads column n; nullable TEXT columns are
        // checked with isNull first, while NOT NULL integer columns are read directly.
        CustomTheme entity = new CustomTheme(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // customKbBgColor
            cursor.getInt(offset + 2), // keyOpacity
            cursor.getInt(offset + 3), // fontColor
            cursor.getInt(offset + 4), // keyColor
            cursor.getInt(offset + 5), // swipeColor
            cursor.getInt(offset + 6), // swipeOpacity
            cursor.getInt(offset + 7), // swipeSize
            cursor.getInt(offset + 8), // keyStyle
            cursor.getInt(offset + 9), // shape
            cursor.getShort(offset + 10) != 0, // keyboardBgFromColor
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // customKbBgPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // customKbBgOriginPath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // customPreviewKbPath
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // settingName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // fontSettingName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // buttonResUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // swipeResUrl
            cursor.getInt(offset + 18), // themeId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // keySound
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // backgroundUrl
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // previewUrl
            cursor.getShort(offset + 22) != 0, // mine
            cursor.getShort(offset + 23) != 0 // download
        );
        return entity;
    }
    
    /** Stores the new row id in the entity. */
    protected final Long updateKeyAfterInsert(CustomTheme entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so later updates and deletes find the
        // same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    public Long getKey(CustomTheme entity) {
        // A null entity yields null instead of a key lookup.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only once an id is set, either by the caller or by updateKeyAfterInsert after an
     * insert.
     */
    @Override
    protected boolean hasKey(CustomTheme entity) {
        return entity.getId() != null;
    }

    /** Fills an existing entity from the cursor row at the given offset, in readEntity's order. */
    @Override
    protected void readEntity(Cursor cursor, CustomTheme entity, int offset) {
        // Writing through setters refreshes an object already held elsewhere, so it sees the row's
        // current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBackgroundColor(cursor.getInt(offset + 1));
        entity.setKeyColor(cursor.getInt(offset + 2));
        entity.setKeyPressedColor(cursor.getInt(offset + 3));
        entity.setFunctionKeyColor(cursor.getInt(offset + 4));
        entity.setTextColor(cursor.getInt(offset + 5));
        entity.setKeyAlpha(cursor.getInt(offset + 6));
        entity.setKeyRadius(cursor.getInt(offset + 7));
        entity.setKeyStyle(cursor.getInt(offset + 8));
        entity.setShape(cursor.getInt(offset + 9));
        entity.setKeyboardBgFromColor(cursor.getShort(offset + 10) != 0);
        entity.setKeyboardBgUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setKeyboardBgPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setKeyboardBgName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSettingName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFontSettingName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setButtonResUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSwipeResUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setThemeId(cursor.getInt(offset + 18));
        entity.setKeySound(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBackgroundUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPreviewUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setShowPreview(cursor.getShort(offset + 22) != 0);
        entity.setEnabled(cursor.getShort(offset + 23) != 0);
    }

    /**
     * Tells the base class that entities may be changed in place, which updateKeyAfterInsert and
     * the setter-based readEntity depend on.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
