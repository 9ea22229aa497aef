// Stand-in for JsBridge (lzyzsd) BridgeWebView, which no registry serves. A page calls the app by
// loading yy://<handler name>/<url-encoded data> (a link or location.href); BridgeWebViewClient
// hands that to the handler registered under the name. A handler's answer goes back to the page
// as javascript:onAppCallback("<name>", "<data>").
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    static final String SCHEME = "yy";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Runs the handler a yy:// url names; false when the url is no bridge call. */
    boolean dispatch(String url) {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme())) {
            return false;
        }
        final String name = uri.getHost();
        String path = uri.getPath();
        String data = path == null || path.length() <= 1 ? "" : path.substring(1);
        BridgeHandler handler = handlers.get(name);
        if (handler != null) {
            handler.handler(data, answer -> loadUrl("javascript:onAppCallback(" + JSONObject.quote(name)
                    + ", " + JSONObject.quote(answer == null ? "" : answer) + ")"));
        }
        return true;
    }
}
