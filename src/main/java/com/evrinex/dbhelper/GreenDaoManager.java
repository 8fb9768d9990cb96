package com.evrinex.dbhelper;

import android.content.Context;

import com.jointem.dbhelper.gen.DaoMaster;
import com.jointem.dbhelper.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's greenDAO database once and hands out its session.
 */
public class GreenDaoManager {

    private static final String DB_NAME = "base_db.db";

    private static volatile GreenDaoManager instance;

    private final DaoSession daoSession;

    private GreenDaoManager(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public static GreenDaoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager(context);
                }
            }
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
