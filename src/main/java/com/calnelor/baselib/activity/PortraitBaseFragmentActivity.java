/*
 * FragmentActivity base that sets isPortrait to true before the inherited onCreate runs, so it is
 * already set for subclasses.
 */
package com.calnelor.baselib.activity;

import android.os.Bundle;

import com.calnelor.baselib.view.PageStateView;

/**
 * 竖屏 FragmentActivity 基类
 */
public abstract class PortraitBaseFragmentActivity extends BaseFragmentActivity implements PageStateView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isPortrait = true;
        super.onCreate(savedInstanceState);
    }
}
