package com.evrinex.base.util.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Applies the language saved in {@link SPUtilLanguage} to a context's resources.
 */
public class LocalManageUtil {

    private LocalManageUtil() {
    }

    /** The locale of the saved language: 0 Simplified Chinese, 2 Khmer, otherwise English. */
    public static Locale getSetLanguageLocale(Context context) {
        switch (SPUtilLanguage.getInstance(context).getSelectLanguage()) {
            case SPUtilLanguage.LANGUAGE_CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            case SPUtilLanguage.LANGUAGE_KHMER:
                return new Locale("km");
            case SPUtilLanguage.LANGUAGE_ENGLISH:
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Saves the choice (0 Chinese, 1 English, 2 Khmer) and applies it to the application's
     * resources. Screens already open keep their language until they are created again.
     */
    public static void saveSelectLanguage(Context context, int select) {
        SPUtilLanguage.getInstance(context).saveLanguage(select);
        setApplicationLanguage(context);
    }

    /**
     * A context whose resources use the saved language; meant for attachBaseContext.
     */
    public static Context setLocal(Context context) {
        return updateResources(context, getSetLanguageLocale(context));
    }

    /** Applies the saved language to the application context's resources. */
    public static void setApplicationLanguage(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Resources resources = appContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLanguageLocale(appContext);
        config.setLocale(locale);
        Locale.setDefault(locale);
        resources.updateConfiguration(config, dm);
    }

    private static Context updateResources(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(config);
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
