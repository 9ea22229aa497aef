// Stand-in for JsBridge (lzyzsd) BridgeWebViewClient: yy:// loads are bridge calls (see
// BridgeWebView), every other url loads as usual.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webView.dispatch(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return webView.dispatch(request.getUrl().toString());
    }

    /**
     * JsBridge's own client injects its bridge script into the page here, but this one injects
     * nothing.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
