/*
 * Disposal result that stops any loading in the given ScrollingWebView, then destroys it.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.DisposableEffectResult

private class WebViewDisposer(private val webView: ScrollingWebView) : DisposableEffectResult {
    override fun dispose() {
        webView.stopLoading()
        webView.destroy()
    }
}
