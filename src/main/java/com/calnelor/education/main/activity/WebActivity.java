/*
 * Shows a web page in a BridgeWebView, taking the URL, title and title visibility from the intent
 * extras "weblink", "title" and "hideTitle". onCreate runs initViews before initWebView, because
 * initWebView uses titleBar and webView. Each time a page finishes loading, three JavaScript
 * bridge handlers are registered. The contact handler opens the contact page, the token handler
 * pushes the stored token into the page by calling its getToken function, and the back handler
 * closes this screen. A failed load of the main page switches to the base class's no-content view.
 */
package com.calnelor.education.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.calnelor.baselib.activity.BaseNoContentFragmentActivity;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.view.TitleBar;
import com.calnelor.education.R;
import com.calnelor.education.util.Navigator;
import com.calnelor.education.util.AppConstants;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 页面打开网站
 */
public class WebActivity extends BaseNoContentFragmentActivity implements CancelAdapt {

    private String url;
    private TitleBar titleBar;
    private BridgeWebView webView;

    /**
     * Defaults to false, so the title bar stays visible unless the extra asks otherwise.
     */
    private boolean hideTitle = false;

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        webView = findViewById(R.id.webView);

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView() {
        url = getIntent().getStringExtra("weblink");
        hideTitle = getIntent().getBooleanExtra("hideTitle", false);
        // The title is applied even when the bar is about to be hidden.
        titleBar.setTitle(getIntent().getStringExtra("title"));
        if (hideTitle) {
            titleBar.setVisibility(View.GONE);
        }
        loadUrl();

        // onPageFinished runs for every page that finishes loading, so the handlers are registered
        // again on each navigation.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                Logger.debug("dev_log", "onPageFinished = " + url);
                // 接入h5客服
                WebActivity.this.webView.registerHandler("h5CallApp_ContactTeacher", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction callback) {
                        Logger.debug("dev_log", "data = " + data);
                        // The contact page URL is CONTACT_URL followed by "?title=" and the
                        // localized contact_teacher string, and it opens in a new page.
                        Navigator.openWebPage(WebActivity.this
                                , AppConstants.CONTACT_TITLE, AppConstants.CONTACT_URL + "?title=" + getString(R.string.contact_teacher));
                        // Echoes the data the page sent back to it as the callback result.
                        callback.onCallBack(data);
                    }
                });
                WebActivity.this.webView.registerHandler("h5CallApp_GetToken", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction callback) {
                        // The token is not returned through callback. Instead the page's getToken
                        // function is invoked with the token wrapped in double quotes, and
                        // callback is never called.
                        String token = UserPrefs.getToken();
                        WebActivity.this.webView.loadUrl("javascript:getToken(\"" + token + "\")");
                    }
                });
                WebActivity.this.webView.registerHandler("h5CallApp_Back", new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction callback) {
                        // 关闭当前页面
                        finish();
                    }
                });
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only the page itself failing replaces it; a failed picture or script does not.
                if (webResourceRequest.isForMainFrame()) {
                    showNoContent();
                }
            }
        });
    }

    /**
     * Reads the url field set in initWebView, so it must not run before that assignment.
     */
    public void loadUrl() {
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initWebView();
    }

    /**
     * Gives the layout to the base class; onCreate here never calls setContentView itself.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }
}
