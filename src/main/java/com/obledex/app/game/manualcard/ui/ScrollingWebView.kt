package com.obledex.app.game.manualcard.ui

import android.content.Context
import android.webkit.WebView

/**
 * Exposes the protected scroll range; the value is zero or negative when content fits.
 */
internal class ScrollingWebView(context: Context) : WebView(context) {

    // Scrollable distance of the content beyond the visible height.
    val verticalScrollRange: Int
        get() = computeVerticalScrollRange() - height

}
