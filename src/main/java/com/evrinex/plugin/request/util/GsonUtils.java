package com.evrinex.plugin.request.util;

import com.google.gson.Gson;

/**
 * One shared Gson for the app. Null fields are left out of the JSON it writes.
 */
public class GsonUtils {

    private static volatile GsonUtils instance;

    private final Gson gson;

    private GsonUtils() {
        gson = new Gson();
    }

    public static GsonUtils getInstance() {
        if (instance == null) {
            synchronized (GsonUtils.class) {
                if (instance == null) {
                    instance = new GsonUtils();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    /** Parses a JSON object into the given class; null for null or empty text. */
    public <T> T changeGsonToBean(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    /** The object as JSON text. */
    public String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
