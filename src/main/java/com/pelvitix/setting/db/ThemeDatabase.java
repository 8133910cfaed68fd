package com.pelvitix.setting.db;

import com.android.inputmethod.keyboard.kbquicksetting.ClipItemData;
import com.app.application.MainApp;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * The app's greenDAO database: custom themes, photo wallpapers, plugin ratings, translations and
 * clipboard items. MainApp opens it at start; getInstance() opens it on first use in any other
 * process. The session keeps no entity cache, so every read returns what the database holds.
 */
public class ThemeDatabase {

    private static final String DB_NAME = "theme.db";

    private static ThemeDatabase instance;

    private final DaoSession session;

    private ThemeDatabase(DaoSession session) {
        this.session = session;
    }

    public static synchronized void open() {
        if (instance == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(MainApp.getContext(), DB_NAME);
            instance = new ThemeDatabase(new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None));
        }
    }

    public static ThemeDatabase getInstance() {
        open();
        return instance;
    }

    // Custom themes

    /** Stores the theme, or replaces the row with its id, and sets the theme's id. */
    public void insertTheme(CustomTheme theme) {
        session.getCustomThemeDao().insertOrReplace(theme);
    }

    public void updateTheme(Long id, CustomTheme theme) {
        theme.setId(id);
        session.getCustomThemeDao().update(theme);
    }

    public void deleteTheme(Long id) {
        session.getCustomThemeDao().deleteByKey(id);
    }

    public List<CustomTheme> queryThemesById(Long id) {
        return session.getCustomThemeDao().queryBuilder()
                .where(CustomThemeDao.Properties.Id.eq(id)).list();
    }

    /** The theme whose key (SETTING_NAME) is the given KEY_KB_BG value, or null. */
    public CustomTheme findByThemeKey(String themeKey) {
        return session.getCustomThemeDao().queryBuilder()
                .where(CustomThemeDao.Properties.SettingName.eq(themeKey)).limit(1).unique();
    }

    /** The theme saved from the DIY theme with this server id (THEME_ID), or null. */
    public CustomTheme findByDiyThemeId(int diyThemeId) {
        return session.getCustomThemeDao().queryBuilder()
                .where(CustomThemeDao.Properties.ThemeId.eq(diyThemeId)).limit(1).unique();
    }

    /** Whether the DIY theme with this server id is saved with its files downloaded (DOWNLOAD). */
    public boolean isDiyThemeSaved(int diyThemeId) {
        return session.getCustomThemeDao().queryBuilder().where(CustomThemeDao.Properties.ThemeId.eq(diyThemeId),
                CustomThemeDao.Properties.Download.eq(true)).count() > 0;
    }

    public List<CustomTheme> getAllThemes() {
        return session.getCustomThemeDao().loadAll();
    }

    /** Themes taken from the store (MINE false). */
    public List<CustomTheme> getDownloadedThemes() {
        return session.getCustomThemeDao().queryBuilder()
                .where(CustomThemeDao.Properties.Mine.eq(false)).list();
    }

    /** Themes the user made (MINE true). */
    public List<CustomTheme> getMyThemes() {
        return session.getCustomThemeDao().queryBuilder()
                .where(CustomThemeDao.Properties.Mine.eq(true)).list();
    }

    // Photo wallpapers

    public List<PhotoWallpaper> getPhotoWallpapers() {
        return session.getCustomWallpaperDao().loadAll();
    }

    /** Inserts the wallpaper and sets its id; with replace, the latest row of the same picture is replaced. */
    public void insertWallpaper(PhotoWallpaper wallpaper, boolean replace) {
        if (replace) {
            PhotoWallpaper same = session.getCustomWallpaperDao().queryBuilder()
                    .where(CustomWallpaperDao.Properties.CustomKbBgPath.eq(wallpaper.getKeyboardBgUrl()))
                    .orderDesc(CustomWallpaperDao.Properties.Id).limit(1).unique();
            if (same != null) {
                wallpaper.setId(same.getId());
            }
            session.getCustomWallpaperDao().insertOrReplace(wallpaper);
        } else {
            session.getCustomWallpaperDao().insert(wallpaper);
        }
    }

    public void deleteWallpaper(Long id) {
        session.getCustomWallpaperDao().deleteByKey(id);
    }

    // Plugin ratings

    /** Inserts the plugin's rating state, or updates the row with its id. */
    public void savePlusInfo(PlusInfo plusInfo) {
        session.getPlusInfoDao().insertOrReplace(plusInfo);
    }

    // Translation cache

    public List<TranslateCache> queryTranslateCache(String sl, String tl, String orig) {
        return session.getTranslateCacheDao().queryBuilder()
                .where(TranslateCacheDao.Properties.sourceLang.eq(sl),
                        TranslateCacheDao.Properties.targetLang.eq(tl),
                        TranslateCacheDao.Properties.original.eq(orig))
                .list();
    }

    public void insertTranslateCache(TranslateCache translateCache) {
        session.getTranslateCacheDao().insert(translateCache);
    }

    // Clipboard items

    public List<ClipItemData> getAllClipItems() {
        return session.getClipItemDataDao().loadAll();
    }

    public ClipItemData getClipItem(long id) {
        return session.getClipItemDataDao().load(id);
    }

    /** Inserts the item and sets its id; with replace, a row with the same id is replaced. */
    public void insertClipItem(ClipItemData item, boolean replace) {
        if (replace) {
            session.getClipItemDataDao().insertOrReplace(item);
        } else {
            session.getClipItemDataDao().insert(item);
        }
    }

    public void updateClipItem(ClipItemData item) {
        session.getClipItemDataDao().update(item);
    }

    public void deleteClipItem(ClipItemData item) {
        session.getClipItemDataDao().delete(item);
    }
}
