/*
 * Holds the global environment choice and the base URL derived from it, plus a review-mode flag
 * read from system properties.
 */
package com.calnelor.baselib;

/**
 * The API environment switch: picks the base URL every Retrofit client and web link is built on.
 */
public class ApiConfig {

    /** The server on this machine; its address comes from the setting below, never from code. */
    public static final int ENV_LOCAL = 2;
    /** System property that holds the local server's base URL (scheme, host and port, no trailing slash). */
    public static final String BASE_URL_SETTING = "yoka.baseUrl";

    /**
     * ENV_LOCAL is the default, but baseUrl stays null until setEnvironment runs.
     */
    public static int environment = ENV_LOCAL;
    public static String baseUrl;

    public static void setEnvironment(int env) {
        environment = env;
        switch (env) {
            case ENV_LOCAL:
                // The system property takes precedence; the second argument is only a fallback.
                baseUrl = System.getProperty(BASE_URL_SETTING, "http://localhost:8080");
                break;
            default:
                // Any other value throws, leaving environment set to that value while baseUrl
                // keeps its previous one.
                throw new IllegalArgumentException("unknown environment " + env);
        }
    }

    /** App-store review mode (setting yoka.reviewMode): the order screen preselects "other pay methods". */
    public static boolean reviewMode = Boolean.getBoolean("yoka.reviewMode");

    public static boolean isReviewMode() {
        return reviewMode;
    }
}
