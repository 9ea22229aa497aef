/*
 * Reads and writes one private preferences file, keyed by strings, fetching its SharedPreferences
 * from the given context on each call. The put methods use apply, which updates memory at once and
 * writes to disk in the background. The save methods and clear use commit, which writes before
 * returning.
 */
package com.calnelor.baselib.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings in one preferences file. put* writes in the background, save*
 * writes at once.
 */
public class SpUtils {

    private static final String FILE_NAME = "yoka_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Throws ClassCastException when the key holds a value of another type, such as one that
        // put stored as text.
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a String, Integer or Boolean under its own type; any other value as its text.
     */
    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(context, key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(context, key, (Integer) value);
        } else {
            // Anything else, null included, is stored as its text: a Long 5 becomes the string 5
            // and must be read back with getString.
            putString(context, key, String.valueOf(value));
        }
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void clear(Context context) {
        // Removes every key in the file, not only the ones this class wrote.
        prefs(context).edit().clear().commit();
    }
}
