package com.calnelor.baselib.core;

import android.content.Context;

public class AppGlobals {
    public static String appChannel = "";
    /**
     * Must be set before UserPrefs or CacheFiles read it.
     */
    public static Context appContext;
    public static int screenHeight;
    public static int screenWidth;
    /** The push client id (GeTui), kept while the app runs. */
    public static String clientId = "";

}
