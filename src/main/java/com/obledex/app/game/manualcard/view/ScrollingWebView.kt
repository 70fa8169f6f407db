package com.obledex.app.game.manualcard.view

import android.content.Context
import android.webkit.WebView

/**
 * Makes the protected computeVerticalScrollRange usable through verticalScrollRange.
 */
internal class ScrollingWebView(context: Context) : WebView(context) {

    // Distance the content can scroll beyond the visible height.
    val verticalScrollRange: Int
        get() = computeVerticalScrollRange() - height
}
