/*
 * WebView that caches how far its content can scroll vertically (content height minus view
 * height). The cache is cleared when a page finishes loading or the view is resized, and is
 * recomputed on the next read.
 */
package com.obledex.app.feature.gamestart.ui.manual

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

class ScrollingWebView(context: Context) : WebView(context) {
    init {
        this.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                verticalScrollRangeCached = null
            }
        }
    }

    private var verticalScrollRangeCached: Int? = null

    val verticalScrollRange: Int
        get () = verticalScrollRangeCached
            ?: (computeVerticalScrollRange() - this.height).also {
                verticalScrollRangeCached = it
            }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        verticalScrollRangeCached = null
    }
}
