package com.evrinex.plugin.request;

/**
 * Where the backend and the image server are. Both addresses are settings: the Java system
 * properties {@code restaurant.api.base} and {@code restaurant.image.base}, which default to the
 * backend stand-in on this machine. Each ends with "/".
 */
public class GetInterfaceConfig {

    /** System property holding the backend's base URL. */
    public static final String PROPERTY_API_BASE = "restaurant.api.base";
    /** System property holding the image server's base URL. */
    public static final String PROPERTY_IMAGE_BASE = "restaurant.image.base";
    /** Backend stand-in served on this machine. */
    public static final String DEFAULT_BASE = "http://127.0.0.1:8089/";

    /** false: test environment, with request and app logging on. */
    public static boolean isReleaseEnvironment = false;

    /** Prefix for image paths the server returns without a host, e.g. "a.jpg". */
    public static String URL_IMAGE_SERVER = withSlash(System.getProperty(PROPERTY_IMAGE_BASE, DEFAULT_BASE));

    /** Base URL of the backend. Read each time, so a property set before the first request counts. */
    public static String getBaseUrl() {
        return withSlash(System.getProperty(PROPERTY_API_BASE, DEFAULT_BASE));
    }

    private static String withSlash(String url) {
        String trimmed = url.trim();
        return trimmed.endsWith("/") ? trimmed : trimmed + "/";
    }
}
