/*
 * Keeps every link inside the same WebView by loading it there and always reporting the navigation
 * as handled.
 */
package com.jaltato.sijixing.activitys

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlLoadingWebViewClient internal constructor() : WebViewClient() {
    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        if (url != null && webView != null) webView.loadUrl(url)

        return true
    }
}
