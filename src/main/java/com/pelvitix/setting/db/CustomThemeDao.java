package com.pelvitix.setting.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "CUSTOM_THEME".
*/
public class CustomThemeDao extends fd.a_2 {

    public static final String TABLENAME = "CUSTOM_THEME";

    /**
     * Properties of entity CustomTheme.
     */
    public static class Properties {
        /**
         * The first argument of each entry equals the column's position in createTable and its
         * offset in readEntity. Bind indices are that number + 1, so Download (23) binds at index
         * 24.
         */
        public final static fd.g_2 Id = new fd.g_2(0, Long.class, "id", true, "_id");
        public final static fd.g_2 CustomKbBgColor = new fd.g_2(1, int.class, "customKbBgColor", false, "CUSTOM_KB_BG_COLOR");
        public final static fd.g_2 KeyOpacity = new fd.g_2(2, int.class, "keyOpacity", false, "KEY_OPACITY");
        public final static fd.g_2 FontColor = new fd.g_2(3, int.class, "fontColor", false, "FONT_COLOR");
        public final static fd.g_2 KeyColor = new fd.g_2(4, int.class, "keyColor", false, "KEY_COLOR");
        public final static fd.g_2 SwipeColor = new fd.g_2(5, int.class, "swipeColor", false, "SWIPE_COLOR");
        public final static fd.g_2 SwipeOpacity = new fd.g_2(6, int.class, "swipeOpacity", false, "SWIPE_OPACITY");
        public final static fd.g_2 SwipeSize = new fd.g_2(7, int.class, "swipeSize", false, "SWIPE_SIZE");
        public final static fd.g_2 KeyStyle = new fd.g_2(8, int.class, "keyStyle", false, "KEY_STYLE");
        public final static fd.g_2 Shape = new fd.g_2(9, int.class, "shape", false, "SHAPE");
        public final static fd.g_2 KeyboardBgFromColor = new fd.g_2(10, boolean.class, "keyboardBgFromColor", false, "KEYBOARD_BG_FROM_COLOR");
        public final static fd.g_2 CustomKbBgPath = new fd.g_2(11, String.class, "customKbBgPath", false, "CUSTOM_KB_BG_PATH");
        public final static fd.g_2 CustomKbBgOriginPath = new fd.g_2(12, String.class, "customKbBgOriginPath", false, "CUSTOM_KB_BG_ORIGIN_PATH");
        public final static fd.g_2 CustomPreviewKbPath = new fd.g_2(13, String.class, "customPreviewKbPath", false, "CUSTOM_PREVIEW_KB_PATH");
        public final static fd.g_2 SettingName = new fd.g_2(14, String.class, "settingName", false, "SETTING_NAME");
        public final static fd.g_2 FontSettingName = new fd.g_2(15, String.class, "fontSettingName", false, "FONT_SETTING_NAME");
        public final static fd.g_2 ButtonResUrl = new fd.g_2(16, String.class, "buttonResUrl", false, "BUTTON_RES_URL");
        public final static fd.g_2 SwipeResUrl = new fd.g_2(17, String.class, "swipeResUrl", false, "SWIPE_RES_URL");
        public final static fd.g_2 ThemeId = new fd.g_2(18, int.class, "themeId", false, "THEME_ID");
        public final static fd.g_2 KeySound = new fd.g_2(19, String.class, "keySound", false, "KEY_SOUND");
        public final static fd.g_2 BackgroundUrl = new fd.g_2(20, String.class, "backgroundUrl", false, "BACKGROUND_URL");
        public final static fd.g_2 PreviewUrl = new fd.g_2(21, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static fd.g_2 Mine = new fd.g_2(22, boolean.class, "mine", false, "MINE");
        public final static fd.g_2 Download = new fd.g_2(23, boolean.class, "download", false, "DOWNLOAD");
    }


    public CustomThemeDao(fg.a_2 databaseConfig, DaoSession daoSession) {
        super(databaseConfig, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(fe.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The id, every int setting, THEME_ID and the two trailing flags are NOT NULL. The nine
        // string columns are nullable, and bindValues and readEntity handle null only for those.
        // Reordering columns here shifts every bind index and cursor offset.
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
    public static void dropTable(fe.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_THEME\"";
        db.execSQL(sql);
    }

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(SQLiteStatement stmt, CustomTheme entity) {
        // The statement can be reused across entities. Clearing it first makes every skipped
        // string bind go in as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next row id. With AUTOINCREMENT, a
        // deleted id is never handed out again.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Int values widen to long without change. A negative value such as -1 is stored as -1 and
        // comes back unchanged from getInt.
        stmt.bindLong(2, entity.getCustomKbBgColor());
        stmt.bindLong(3, entity.getKeyOpacity());
        stmt.bindLong(4, entity.getFontColor());
        stmt.bindLong(5, entity.getKeyColor());
        stmt.bindLong(6, entity.getSwipeColor());
        stmt.bindLong(7, entity.getSwipeOpacity());
        stmt.bindLong(8, entity.getSwipeSize());
        stmt.bindLong(9, entity.getKeyStyle());
        stmt.bindLong(10, entity.getShape());
        // Booleans are stored as 1 or 0, and readEntity treats any nonzero value as true.
        stmt.bindLong(11, entity.isKeyboardBgFromColor() ? 1L: 0L);
 
        // Each string column is bound only when non-null. Thanks to clearBindings, a null getter
        // result is written as NULL.
        String customKbBgPath = entity.getCustomKbBgPath();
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
        // THEME_ID is NOT NULL and is always bound, with no null check.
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

    /** Binds the entity's columns to the statement. */
    protected final void bindValues(fe.c_2 stmt, CustomTheme entity) {
        // This overload must bind the same indices in the same order as the SQLiteStatement one
        // above. A change made to only one of them gives different rows depending on the statement
        // type.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCustomKbBgColor());
        stmt.bindLong(3, entity.getKeyOpacity());
        stmt.bindLong(4, entity.getFontColor());
        stmt.bindLong(5, entity.getKeyColor());
        stmt.bindLong(6, entity.getSwipeColor());
        stmt.bindLong(7, entity.getSwipeOpacity());
        stmt.bindLong(8, entity.getSwipeSize());
        stmt.bindLong(9, entity.getKeyStyle());
        stmt.bindLong(10, entity.getShape());
        stmt.bindLong(11, entity.isKeyboardBgFromColor() ? 1L: 0L);
 
        String customKbBgPath = entity.getCustomKbBgPath();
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Creates an entity from the cursor row at the given offset. */
    public CustomTheme readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + position, so with offset 0 the last column, DOWNLOAD, is
        // read at 23. Nullable TEXT columns come back as null, never as an empty string. NOT NULL
        // ints are read directly, and boolean columns are compared with 0.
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
        // For an INTEGER PRIMARY KEY the row id returned by the insert is the _id value, so after
        // this the entity carries the key of its own row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's primary key, or null for a null entity. */
    public Long getKey(CustomTheme entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    // Entry points called by the base DAO; they forward to the typed methods above.

    @Override
    protected Object E(Object entity, long rowId) {
        return updateKeyAfterInsert((CustomTheme) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (CustomTheme) entity);
    }

    @Override
    protected void a(fe.c_2 stmt, Object entity) {
        bindValues(stmt, (CustomTheme) entity);
    }

    @Override
    public Object bU(Object entity) {
        return getKey((CustomTheme) entity);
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
