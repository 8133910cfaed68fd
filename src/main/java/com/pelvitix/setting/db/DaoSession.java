/*
 * Builds one DAO per table for a session and maps each entity class to its DAO, so the generic
 * session methods can find it. Each DAO is given a clone of the config DaoMaster registered for
 * its class. The clone gets the identity scope the caller asked for. The getters only hand back
 * the DAOs built in the constructor.
 */
package com.pelvitix.setting.db;

import com.android.inputmethod.keyboard.kbquicksetting.ClipItemData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Owns the five DAOs of the theme database, each with its own copy of the DaoConfig that
 * DaoMaster registered.
 */
public class DaoSession extends AbstractDaoSession {

    private final CustomThemeDao customThemeDao;
    private final CustomWallpaperDao customWallpaperDao;
    private final ClipItemDataDao clipItemDataDao;
    private final PlusInfoDao plusInfoDao;
    private final TranslateCacheDao translateCacheDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each lookup uses the DAO's own class; a class missing from the map makes get return
        // null, and the clone call then throws.
        customThemeDao = new CustomThemeDao(config(daoConfigMap, CustomThemeDao.class, type), this);
        customWallpaperDao = new CustomWallpaperDao(config(daoConfigMap, CustomWallpaperDao.class, type), this);
        clipItemDataDao = new ClipItemDataDao(config(daoConfigMap, ClipItemDataDao.class, type), this);
        plusInfoDao = new PlusInfoDao(config(daoConfigMap, PlusInfoDao.class, type), this);
        translateCacheDao = new TranslateCacheDao(config(daoConfigMap, TranslateCacheDao.class, type), this);

        registerDao(CustomTheme.class, customThemeDao);
        // The entity stored by CustomWallpaperDao is PhotoWallpaper, so this pairing does not
        // follow the DAO's name; ClipItemData likewise comes from the keyboard package.
        registerDao(PhotoWallpaper.class, customWallpaperDao);
        registerDao(ClipItemData.class, clipItemDataDao);
        registerDao(PlusInfo.class, plusInfoDao);
        registerDao(TranslateCache.class, translateCacheDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's shared config untouched, so a second session opened with a
        // different scope type does not overwrite this session's identity scope.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public CustomThemeDao getCustomThemeDao() {
        return customThemeDao;
    }

    public CustomWallpaperDao getCustomWallpaperDao() {
        return customWallpaperDao;
    }

    public ClipItemDataDao getClipItemDataDao() {
        return clipItemDataDao;
    }

    public PlusInfoDao getPlusInfoDao() {
        return plusInfoDao;
    }

    public TranslateCacheDao getTranslateCacheDao() {
        return translateCacheDao;
    }
}
