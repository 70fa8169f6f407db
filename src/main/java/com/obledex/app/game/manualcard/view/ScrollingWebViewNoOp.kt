/*
 * A shared WebView callback with an empty body, leaving the view unchanged.
 */
package com.obledex.app.game.manualcard.view

import android.webkit.WebView

private val ScrollingWebViewNoOp: (WebView) -> Unit = {}
