/*
 * Lets a WebView serve as a Compose dispose result, stopping any load before destroying it.
 */
package com.obledex.app.feature.cardstack.testcard

import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult

class WebViewDisposable(private val webView: WebView) : DisposableEffectResult {
    override fun dispose() {
        webView.stopLoading()
        webView.destroy()
    }
}
