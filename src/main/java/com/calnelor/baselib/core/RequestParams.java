/*
 * Builds a request's parameter map with the app's version name added under version_no.
 */
package com.calnelor.baselib.core;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds what every request carries, the app's version name, to a request's own parameters.
 */
public class RequestParams {

    public static Map<String, String> wrap(Map<String, String> params) {
        // Copies the map, so the caller's map is never changed. A null map gives a map with just
        // the version, and a version_no already present is overwritten.
        Map<String, String> wrapped = params == null ? new HashMap<>() : new HashMap<>(params);
        wrapped.put("version_no", versionName());
        return wrapped;
    }

    private static String versionName() {
        try {
            return AppGlobals.appContext.getPackageManager()
                .getPackageInfo(AppGlobals.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
