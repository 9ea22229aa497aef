/*
 * Static helpers for dp conversion, two-place division, one-decimal formatting, file extensions,
 * package checks and opening a URL. They also include a click debounce whose last accepted time is
 * one static field shared by every caller.
 */
package com.calnelor.baselib.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calnelor.baselib.view.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CommonUtils {
    public static int dp2px(float dpValue) {
        final float scale = AppGlobals.appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for positive values: 10dp at density 2.75
        // is 27.5 + 0.5, giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static double divide2(double v1, double v2) {
        // Going through Double.toString makes 0.1 exactly 0.1 rather than its binary expansion.
        // The quotient is rounded half up to two places, so divide2(2, 3) is 0.67. A zero divisor
        // throws ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String formatOneDecimal(double df) {
        return new DecimalFormat("0.0").format(df);
    }

    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Within 800 ms of the last accepted click this returns true without moving lastClickTime,
        // so the window counts from the accepted click, not the latest tap. A difference of 0
        // counts as not fast.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static String getExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');
            // "photo.jpg" gives "jpg". A name with no dot or ending in a dot, such as "file.",
            // comes back whole, and null or empty input is returned unchanged.
            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1);
            }
        }
        return fileName;
    }

    /**
     * 判断指定包名的app是否存在
     *
     * @param packageName app包名
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 用浏览器打开链接
     *
     * @param url 需要打开的链接
     */
    public static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                intent.resolveActivity(context.getPackageManager());
                context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            } else {
                ToastUtils.show("请下载浏览器");
            }
        } catch (Exception e) {
        }
    }
}
