package com.evrinex.base;

import android.app.Application;
import android.content.Context;

import com.evrinex.base.util.language.LocalManageUtil;

/**
 * Keeps the application context in a static field for code that has no context of its own.
 */
public class BaseApplication extends Application {

    private static Context contextFromApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so a subclass may read it right after super.onCreate().
        contextFromApplication = getApplicationContext();
        // Strings read through the application context follow the saved language too.
        LocalManageUtil.setApplicationLanguage(this);
    }

    /** The application context, or null before the application's onCreate has run. */
    public static Context getContextFromApplication() {
        return contextFromApplication;
    }
}
