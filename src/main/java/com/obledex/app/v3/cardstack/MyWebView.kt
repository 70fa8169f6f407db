/*
 * Extends WebView with a vertical scroll extent that is recomputed on every read.
 */
package com.obledex.app.v3.cardstack

import android.content.Context
import android.webkit.WebView

internal class MyWebView(
    context: Context
) : WebView(context) {
    // Scrollable distance beyond the visible height
    val verticalScrollRange: Int
        get() {
            // Goes negative when content is shorter than the view, e.g. a range of 800 and a
            // height of 1000 gives -200.
            return this.computeVerticalScrollRange() - this.height
        }
}
