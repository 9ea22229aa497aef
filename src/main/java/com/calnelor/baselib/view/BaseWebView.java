/*
 * Turns on JavaScript and DOM storage in every instance's settings.
 */
package com.calnelor.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView with JavaScript and DOM storage on, released with its page when the screen closes.
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void release() {
        // Loading stops and the view leaves its parent before destroy, which expects a detached
        // WebView; afterwards the instance cannot be used again.
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
