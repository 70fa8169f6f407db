/*
 * Logs the WebView's page, error and renderer events and passes each finished page's URL to
 * onPageLoaded. When interceptRequests is set, it also answers requests itself. OPTIONS preflights
 * get a local response, and non-file URLs fall through to default handling. File URLs are read
 * through the context's content resolver and returned with a MIME type taken from the extension,
 * plus the no-cache headers. All logging goes through one logger tagged with the optional marker.
 */
package com.obledex.app.game.gamecardv2.ui.webview

import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker

import java.io.FileNotFoundException
import java.util.Locale

class GameCardWebViewClient(
    private val onPageLoaded: (href: String) -> Unit,
) : WebViewClient() {
    /**
     * Every log call in this class goes to this debug-level logger, tagged with marker, which may
     * stay null.
     */
    private val logger: Logger = EloLogger(LogLevel.Debug)
    var marker: Marker? = null

    /**
     * Off by default, so shouldInterceptRequest returns null and the WebView loads every request
     * itself until a caller turns this on.
     */
    var interceptRequests = false

    var assetLoader: WebViewAssetLoader? = null

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        logger.debug(marker = marker) { "shouldOverrideUrlLoading: headers=${request.requestHeaders}" }

        // Return false to let WebView process the request
        return false
    }

    override fun onPageStarted(
        view: WebView,
        url: String,
        favicon: Bitmap?,
    ) {
        logger.debug(marker = marker) { "onPageStarted: url=$url" }
    }

    override fun onPageFinished(view: WebView, url: String) {
        logger.debug(marker = marker) { "onPageFinished: url=$url" }

        // Runs for each page that finishes loading, so onPageLoaded can fire several times over
        // the view's life.
        onPageLoaded(url)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        if (!interceptRequests) {
            return null
        }

        // Answer CORS preflight requests locally
        if (request.method.equals("OPTIONS", true)) {
            // Preflights are answered before the scheme check, so they never reach the network,
            // whatever their URL.
            return OptionsAllowResponse.build()
        }

        // Serve local files with a MIME type guessed from the extension
        with(request.url) {
            if ("file" != scheme) {
                // WebViewClient's default returns null, so non-file URLs load as if nothing
                // intercepted them.
                return super.shouldInterceptRequest(view, request)
            }

            // A path ending in main.js gives "js", which falls back to text/javascript if the
            // system map has no type. A path with no extension gives an empty extension, which
            // ends at application/octet-stream.
            val extension =
                MimeTypeMap
                    .getFileExtensionFromUrl(path)
            var type =
                MimeTypeMap
                    .getSingleton()
                    .getMimeTypeFromExtension(extension)
            if (type.isNullOrEmpty()) {
                type =
                    when (extension.lowercase(Locale.ROOT)) {
                        "js" -> "text/javascript"
                        "json" -> "application/json"
                        "html" -> "text/html"
                        "css" -> "text/css"
                        "jpg" -> "image/jpeg"
                        "jpeg" -> "image/jpeg"
                        "jpe" -> "image/jpeg"
                        "png" -> "image/png"
                        "gif" -> "image/gif"
                        else -> "application/octet-stream"
                    }
            }
            // The charset is UTF-8 for every type, images included, and Content-Location adds the
            // path to the no-cache headers.
            try {
                return WebResourceResponse(
                    type,
                    "UTF-8",
                    200,
                    "OK",
                    GameCardWebView.NO_CACHE_HEADERS + ("Content-Location" to path),
                    view.context.contentResolver.openInputStream(this),
                )
            } catch (exception: FileNotFoundException) {
                // Only a missing file becomes a 404 with no body; other exceptions from
                // openInputStream are not caught here.
                logger.error(marker = marker) { "shouldInterceptRequest: file not found for uri ${this@with}" }
                return WebResourceResponse(
                    type,
                    "UTF-8",
                    404,
                    "Not Found",
                    GameCardWebView.NO_CACHE_HEADERS,
                    null,
                )
            }
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        logger.error(marker = marker) { "onReceivedError: request=${request.url}, error=${error.errorCode}/${error.description}" }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse,
    ) {
        logger.error(marker = marker) { "onReceivedHttpError: request=$request, error=$errorResponse" }
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail,
    ): Boolean {
        logger.error(marker = marker) { "onRenderProcessGone: $detail" }
        // The view can't be used once its renderer is gone: it is destroyed, and true keeps the
        // system from ending the app process.
        view.destroy()
        return true
    }
}
