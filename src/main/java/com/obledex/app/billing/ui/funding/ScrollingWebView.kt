package com.obledex.app.billing.ui.funding

import android.content.Context
import android.webkit.WebView

/** WebView that exposes how far its content extends beyond its own height. */
internal class ScrollingWebView(context: Context) : WebView(context) {

    /**
     * Content 2400 high in a 1000-high view gives 1400; zero or below when it fits.
     */
    val verticalScrollRange: Int
        get() = computeVerticalScrollRange() - height
}
