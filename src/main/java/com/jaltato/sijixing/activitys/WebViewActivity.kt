/*
 * Shows a web page in an embedded WebView, with the URL and an optional title passed as the intent
 * extras "web_url" and "web_title". onCreate reads both extras and calls loadPage, which
 * configures the WebView and attaches the custom client before loading. The client logs every
 * resource request and records the last Referer header it sees. shouldOverrideUrlLoading then
 * forwards that header on later http(s) navigations and hands other schemes to the system.
 * onDestroy clears the WebView's cache, history and form data, detaches it and destroys it.
 */
package com.jaltato.sijixing.activitys

import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.jaltato.sijixing.R
import com.jaltato.sijixing.log.LogUtils

class WebViewActivity : BaseActivity() {
    val url: String = "http://203.0.113.10:8099/userBook.html"
    /**
     * Set from the web_title extra. When it is null or empty, loadPage leaves the title bar as the
     * layout defines it.
     */
    var pageTitle: String? = null
    var titleView: TextView? = null
    var titleLayout: RelativeLayout? = null
    // Written on the WebView's request thread, read on the UI thread.
    @Volatile
    private var referer: String? = null

    private val sameViewClient: UrlLoadingWebViewClient = UrlLoadingWebViewClient()

    /**
     * Every page the activity loads goes through this client, which decides certificate handling,
     * request logging and link routing.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Refuse pages whose certificate cannot be verified
            handler.cancel()
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            // This callback only observes requests; returning the superclass result lets the
            // WebView fetch the resource itself. The referer is captured here because this
            // callback sees request headers, while the String form of shouldOverrideUrlLoading
            // gets only the URL.
            val url: String = request.url.toString()
            val headers: Map<String, String> =
                request.requestHeaders
            LogUtils.o("webview URI", url)
            for (kv in headers.entries) {
                LogUtils.o("webview header", kv.key + "  " + kv.value)
            }
            // Remember the referer so it can be forwarded on later navigations
            if (headers.containsKey("Referer")) {
                referer = headers.get("Referer")
            }
            return super.shouldInterceptRequest(view, request)
        }

        // Always returns true, so the WebView never navigates on its own. Every link is either
        // reloaded here or passed to another app.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            try {
                // Web links stay in this view. When no referer has been seen, the header map stays
                // empty, so the load carries no extra headers.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    val extraHeaders: MutableMap<String, String> =
                        HashMap()
                    if (!TextUtils.isEmpty(referer)) {
                        extraHeaders["referer"] = referer.toString()
                        view.loadUrl(url, extraHeaders)
                    } else {
                        view.loadUrl(url, extraHeaders)
                    }
                } else {
                    // Other schemes, such as tel: or mailto:, go to whichever app handles
                    // ACTION_VIEW for them.
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                    startActivity(intent)
                }
            } catch (e: Exception) {
                // Reached when startActivity throws, for example when no app handles the scheme;
                // the URL is then handed to the WebView instead.
                view.loadUrl(url)
            }
            return true
        }
    }

    fun loadPage(pageUrl: String) {
        // The title bar is made visible only when a non-empty title was passed.
        if (!TextUtils.isEmpty(pageTitle)) {
            if (titleView != null) {
                titleView!!.text = pageTitle
            }
            findViewById<View>(R.id.title_layout)?.visibility = View.VISIBLE
        }

        (findViewById<View>(R.id.backIm)).setOnClickListener { finish() }

        val webSettings: WebSettings = findViewById<WebView>(R.id.webview).settings
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        // Pages are always fetched from the network, never from the WebView cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadWithOverviewMode = true
        webSettings.loadsImagesAutomatically = true
        // The client must be attached before loadUrl so that links from the first page already go
        // through it.
        findViewById<WebView>(R.id.webview).setWebViewClient(webViewClient)
        findViewById<WebView>(R.id.webview).loadUrl(pageUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        ImmersionBar.with(this).statusBarColor(R.color.costom_activity_title_bg_bule).init()

        titleView = findViewById(R.id.title)
        titleLayout = findViewById(R.id.title_layout)

        if (titleLayout != null) {
            // Colours the title bar to match the status bar colour set just above.
            titleLayout!!.setBackgroundColor(getResources().getColor(R.color.costom_activity_title_bg_bule))
        }

        val pageUrl: String? = getIntent().getStringExtra("web_url")
        pageTitle = getIntent().getStringExtra("web_title")
        // Without a web_url extra nothing is loaded, and the title and back button stay
        // unconfigured.
        if (pageUrl != null) {
            loadPage(pageUrl)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WebView>(R.id.webview).clearCache(true)
        findViewById<WebView>(R.id.webview).clearHistory()
        findViewById<WebView>(R.id.webview).clearFormData()
        val webView = findViewById<WebView>(R.id.webview)
        // The WebView is removed from rootLayout first, so it is no longer in the view tree when
        // destroy runs.
        findViewById<LinearLayout>(R.id.rootLayout).removeView(webView)
        webView.destroy()
    }
}
