/*
 * Shows short toasts on the application context. Every overload and alias ends in show(String),
 * which drops null or empty text.
 */
package com.calnelor.baselib.view;

import android.text.TextUtils;
import android.widget.Toast;

import com.calnelor.baselib.core.AppGlobals;

/**
 * Short toasts on the application context; an empty text shows nothing.
 */
public class ToastUtils {

    public static void show(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(AppGlobals.appContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int resId) {
        // getString throws Resources.NotFoundException for an unknown id, before any toast is
        // made.
        show(AppGlobals.appContext.getString(resId));
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showMsg(String text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showToast(int resId) {
        show(resId);
    }
}
