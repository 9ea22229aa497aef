// Stand-in for JsBridge (lzyzsd) BridgeHandler: what the app answers when the page calls the
// handler's name (see BridgeWebView).
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
