/*
 * Forwards WebView script injection to WebViewScriptBridge's static methods, giving callers an
 * instance they can hold and substitute, with behaviour identical to the static bridge.
 */
package com.iab.omid.library.vungle.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

import webview.WebViewScriptBridge;

public class WebViewScriptInjector {
    public void injectScript(@NonNull WebView webView, @NonNull String script) {
        WebViewScriptBridge.injectScript(webView, script);
    }

    /**
     * The origin set and callback go straight to the bridge, which decides which origins qualify
     * and when the callback fires.
     */
    public void injectScriptWithCallback(@NonNull WebView webView, @NonNull String script, @NonNull Set<String> allowedOrigins, @NonNull WebViewScriptBridge.ScriptCallback callback) {
        WebViewScriptBridge.injectScriptWithCallback(webView, script, allowedOrigins, callback);
    }
}
