/*
 * Keeps one greenDAO session per application context: getInstance reduces any context to its
 * application context. It builds a new manager, opening the database file, only when none exists
 * or the stored context differs.
 */
package com.evrinex.dbhelper;

import android.content.Context;

import com.jointem.dbhelper.gen.DaoMaster;
import com.jointem.dbhelper.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's greenDAO database once per application and hands out its session.
 */
public class GreenDaoManager {

    private static final String DB_NAME = "base_db.db";

    private static volatile GreenDaoManager instance;

    private final DaoSession daoSession;

    private final Context appContext;

    private GreenDaoManager(Context appContext) {
        this.appContext = appContext;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public static GreenDaoManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Double-checked locking on the volatile field: the lock is taken only when a new manager
        // is needed, and the check repeats inside it so two threads do not both open the database.
        if (instance == null || instance.appContext != appContext) {
            synchronized (GreenDaoManager.class) {
                if (instance == null || instance.appContext != appContext) {
                    instance = new GreenDaoManager(appContext);
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
