/*
 * Stores one int under a single key in a private preferences file, through a process-wide instance
 * bound to the first context passed in; contexts passed later are ignored. Reads fall back to the
 * system locale until saveLanguage has run once.
 */
package com.evrinex.base.util.language;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The language chosen in the app: 0 Chinese, 1 English, 2 Khmer, kept in SharedPreferences.
 */
public class SPUtilLanguage {

    public static final int LANGUAGE_CHINESE = 0;
    public static final int LANGUAGE_ENGLISH = 1;
    public static final int LANGUAGE_KHMER = 2;

    private static final String SP_NAME = "language_setting";
    private static final String KEY_SELECT_LANGUAGE = "select_language";

    private static volatile SPUtilLanguage instance;

    private final SharedPreferences sp;

    private SPUtilLanguage(Context context) {
        // The application context is kept when available, so the instance never holds the caller's
        // activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtilLanguage getInstance(Context context) {
        if (instance == null) {
            synchronized (SPUtilLanguage.class) {
                if (instance == null) {
                    instance = new SPUtilLanguage(context);
                }
            }
        }
        return instance;
    }

    public void saveLanguage(int select) {
        // apply writes to disk in the background, but the new value is readable through
        // getSelectLanguage at once.
        sp.edit().putInt(KEY_SELECT_LANGUAGE, select).apply();
    }

    /**
     * The saved choice. Before any choice is saved it follows the system language: Chinese gives
     * 0, Khmer 2, anything else 1 (English).
     */
    public int getSelectLanguage() {
        // The default is worked out on each read, so an unsaved choice follows the current default
        // locale.
        return sp.getInt(KEY_SELECT_LANGUAGE, systemLanguage());
    }

    private static int systemLanguage() {
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            return LANGUAGE_CHINESE;
        }
        if ("km".equals(language)) {
            return LANGUAGE_KHMER;
        }
        return LANGUAGE_ENGLISH;
    }
}
