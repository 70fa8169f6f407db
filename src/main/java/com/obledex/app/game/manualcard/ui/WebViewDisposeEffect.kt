/*
 * On disposal, it stops any page load and then destroys the web view it wraps.
 */
package com.obledex.app.game.manualcard.ui

import androidx.compose.runtime.DisposableEffectResult

internal class WebViewDisposeEffect(private val webView: ScrollingWebView): DisposableEffectResult {
	override fun dispose() {
		webView.stopLoading()
		webView.destroy()
	}
}
