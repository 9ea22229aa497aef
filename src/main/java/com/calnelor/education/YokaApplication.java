/*
 * At process start, sets the API environment through ApiConfig, stores the application context in
 * AppGlobals for code that has no Context of its own, then starts CrashReport crash reporting.
 */
package com.calnelor.education;

import androidx.multidex.MultiDexApplication;

import com.tencent.bugly.crashreport.CrashReport;
import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.core.AppGlobals;

public class YokaApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ApiConfig.setEnvironment(2);
        AppGlobals.appContext = getApplicationContext();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
