package com.qihoo.gamecenter.sdk.common.web;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Loads a page into the SDK's web views; an empty URL shows a blank page.
 */
public class WebViewHelper {

    public static void load(WebView webView, String url) {
        webView.loadUrl(TextUtils.isEmpty(url) ? "about:blank" : url);
    }
}
