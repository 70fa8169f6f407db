/*
 * A FrameLayout that carries a GameCardWebView as a property for callers.
 */
package com.obledex.app.game.gamecardv2.ui.webview

import android.content.Context
import android.widget.FrameLayout

internal class WebViewFrameLayout(context: Context, val webView: GameCardWebView) :
    FrameLayout(context)
