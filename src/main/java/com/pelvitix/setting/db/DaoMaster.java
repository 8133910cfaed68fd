/*
 * Sets up the greenDAO schema at version 1. OpenHelper opens the named file and builds every table
 * through createAllTables. The constructor registers the same five DAO classes, which puts their
 * configs into daoConfigMap for newSession to pass on. A DAO must appear in both places:
 * DaoSession looks up each class in that map.
 */
package com.pelvitix.setting.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the theme database: creates the five tables and hands out DaoSessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Shared by the master and OpenHelper so both describe the same schema version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates every table of the schema. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CustomThemeDao.createTable(db, ifNotExists);
        CustomWallpaperDao.createTable(db, ifNotExists);
        ClipItemDataDao.createTable(db, ifNotExists);
        PlusInfoDao.createTable(db, ifNotExists);
        TranslateCacheDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CustomThemeDao.class);
        registerDaoClass(CustomWallpaperDao.class);
        registerDaoClass(ClipItemDataDao.class);
        registerDaoClass(PlusInfoDao.class);
        registerDaoClass(TranslateCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The no-argument form gives the session a per-session identity scope; ThemeDatabase
        // instead asks for IdentityScopeType.None.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Opens the database file and creates the tables the first time. */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only for a freshly created database file,
            // where no table exists yet.
            createAllTables(db, false);
        }
    }
}
