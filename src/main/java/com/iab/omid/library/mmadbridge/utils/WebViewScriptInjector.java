/*
 * Forwards script injection for a WebView to the static methods of WebViewScriptBridge, so callers
 * can hold an injectable instance instead of using the static bridge directly.
 */
package com.iab.omid.library.mmadbridge.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

import webview.WebViewScriptBridge;

public class WebViewScriptInjector {
    public void injectScript(@NonNull WebView webView, @NonNull String script) {
        WebViewScriptBridge.injectScript(webView, script);
    }

    /**
     * Hands the allowed-origin set and callback to the bridge as given; origin matching and
     * callback timing are decided there.
     */
    public void injectScriptWithCallback(@NonNull WebView webView, @NonNull String script, @NonNull Set<String> allowedOrigins, @NonNull WebViewScriptBridge.ScriptCallback callback) {
        WebViewScriptBridge.injectScriptWithCallback(webView, script, allowedOrigins, callback);
    }
}
