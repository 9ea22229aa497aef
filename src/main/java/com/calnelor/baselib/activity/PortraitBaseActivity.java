/*
 * Activity base that sets isPortrait to true before the inherited onCreate runs.
 */
package com.calnelor.baselib.activity;

import android.os.Bundle;

public abstract class PortraitBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isPortrait = true;
        super.onCreate(savedInstanceState);
    }
}
