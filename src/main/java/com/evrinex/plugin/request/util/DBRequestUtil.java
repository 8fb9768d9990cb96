package com.evrinex.plugin.request.util;

import android.content.Context;

import com.evrinex.dbhelper.DownInfo;
import com.evrinex.dbhelper.GreenDaoManager;
import com.evrinex.dbhelper.UserInfo;

import java.util.List;

/**
 * Reads and writes the greenDAO tables: the logged-in user and the download records.
 */
public class DBRequestUtil {

    /** Removes the stored user (logout). */
    public static void deleteUserInfo(Context context) {
        GreenDaoManager.getInstance(context).getDaoSession().getUserInfoDao().deleteAll();
    }

    /** The stored user, or null when nobody is logged in. */
    public static UserInfo getFirstUser(Context context) {
        List<UserInfo> users = GreenDaoManager.getInstance(context).getDaoSession().getUserInfoDao()
                .queryBuilder()
                .limit(1)
                .list();
        return users.isEmpty() ? null : users.get(0);
    }

    /** Stores a download record; a new record gets its key set. */
    public static void insertOrReplaceDownInfo(Context context, DownInfo downInfo) {
        GreenDaoManager.getInstance(context).getDaoSession().getDownInfoDao().insertOrReplace(downInfo);
    }
}
