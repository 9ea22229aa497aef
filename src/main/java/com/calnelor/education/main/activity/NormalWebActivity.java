/*
 * Shows one web page under a title bar whose left button closes the screen. The title and address
 * come from the launching intent's "title" and "weblink" extras, and a failed resource load
 * switches to the inherited error view.
 */
package com.calnelor.education.main.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnelor.baselib.activity.BaseNoContentFragmentActivity;
import com.calnelor.baselib.view.BaseWebView;
import com.calnelor.baselib.view.TitleBar;
import com.calnelor.education.R;

public class NormalWebActivity extends BaseNoContentFragmentActivity {
    private BaseWebView webView;
    private TitleBar titleBar;
    private String url;

    private void initViews() {
        webView = findViewById(R.id.wv_web);
        titleBar = findViewById(R.id.tb_header);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        String title = getIntent().getStringExtra("title");
        // A missing "weblink" extra leaves url null, and loadPage passes that value on unchanged.
        url = getIntent().getStringExtra("weblink");
        titleBar.setTitle(title);
        loadPage();
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 通知主机应用程序发生错误
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This variant of onReceivedError fires for any failing request, sub-resources
                // included, so one broken image can bring up the error view.
                showError();
            }
        });
    }

    /*******************************************ACTIVITY LIFECYCLE CODE******************************/
    /*******************************************ACTIVITY LIFECYCLE CODE******************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No setContentView call appears here; the findViewById calls in initViews depend on the
        // layout named by getLayoutId being in place when super.onCreate returns.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Released and cleared so this reference does not outlive the activity.
            webView.release();
            webView = null;
        }
    }
    /*******************************************ACTIVITY LIFECYCLE CODE******************************/
    /*******************************************ACTIVITY LIFECYCLE CODE******************************/

    public void loadPage() {
        webView.loadUrl(url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_normal_web;
    }
}
