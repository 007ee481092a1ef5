package com.jaltato.sijixing.activitys

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlLoadingWebViewClient internal constructor() : WebViewClient() {
    override fun shouldOverrideUrlLoading(webView: WebView?, str: String?): Boolean {
        if (str != null && webView != null) webView.loadUrl(str)

        return true
    }
}
