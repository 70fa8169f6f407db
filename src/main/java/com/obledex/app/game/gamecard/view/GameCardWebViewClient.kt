/*
 * Drives a game card WebView: it logs page events and errors under an optional marker, and it
 * reports each finished page URL through onPageLoaded. When interceptRequests is set, it serves
 * file-scheme requests itself. It answers OPTIONS requests first, passes other non-file requests
 * to the default handler, and reads file URIs through the view's content resolver, choosing the
 * MIME type from the extension. A crashed render process destroys the view.
 */
package com.obledex.app.game.gamecard.view

import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.gamecardv2.ui.webview.OptionsAllowResponse

import java.io.FileNotFoundException
import java.util.Locale

internal class GameCardWebViewClient(
    private val onPageLoaded: (String) -> Unit
) : WebViewClient() {

    private val logger = EloLogger(LogLevel.Debug)

    /**
     * Passed as the marker of every log call this client makes; it may stay null.
     */
    var marker: Marker? = null

    var assetLoader: WebViewAssetLoader? = null

    /**
     * Off by default, so shouldInterceptRequest returns null and the WebView loads every request
     * itself until a caller sets this to true.
     */
    var interceptRequests: Boolean = false

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        logger.debug(marker = marker) { "shouldOverrideUrlLoading: headers=${request.requestHeaders}" }
        // Returning false lets the WebView load the URL itself; this method only logs the request
        // headers.
        return false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        logger.debug(marker = marker) { "onPageStarted: url=$url" }
    }

    override fun onPageFinished(view: WebView, url: String) {
        logger.debug(marker = marker) { "onPageFinished: url=$url" }
        onPageLoaded(url)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        if (!interceptRequests) return null
        val url = request.url
        // Checked before the scheme test, so OPTIONS requests of any scheme get the built response
        // and never reach the file read.
        if (request.method.equals("OPTIONS", ignoreCase = true)) {
            return OptionsAllowResponse.build()
        }

        if (url.scheme != "file") {
            return super.shouldInterceptRequest(view, request)
        }
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.path)
        var mimeTypeFromExtension = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileExtension)
        // Fall back to a fixed table when the platform doesn't know the extension
        if (mimeTypeFromExtension.isNullOrEmpty()) {
            // The fallback lowercases the extension, so JPG maps to image/jpeg; an empty or
            // unlisted extension ends in application/octet-stream.
            mimeTypeFromExtension =
                when (fileExtension.lowercase(Locale.getDefault())) {
                    "gif" -> "image/gif"
                    "jpg", "jpe", "jpeg" -> "image/jpeg"
                    "png" -> "image/png"
                    "json" -> "application/json"
                    "js" -> "text/javascript"
                    "html" -> "text/html"
                    "css" -> "text/css"
                    else -> "application/octet-stream"
                }
        }
        return try {
            // Streams the file with status 200, the no-cache headers and Content-Location set to
            // the URI path; exceptions other than FileNotFoundException are not caught here.
            WebResourceResponse(
                mimeTypeFromExtension,
                "UTF-8",
                200,
                "OK",
                GameCardWebView.NO_CACHE_HEADERS + ("Content-Location" to url.path),
                view.context.contentResolver.openInputStream(url)
            )
        } catch (ex: FileNotFoundException) {
            logger.error(marker = marker) { "shouldInterceptRequest: file not found for uri $url" }
            // A missing file yields a 404 with no body and only the no-cache headers, keeping the
            // MIME type picked above.
            WebResourceResponse(
                mimeTypeFromExtension,
                "UTF-8",
                404,
                "Not Found",
                GameCardWebView.NO_CACHE_HEADERS,
                null
            )
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        logger.error(marker = marker) { "onReceivedError: request=${request.url}, error=${error.errorCode}/${error.description}" }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        logger.error(marker = marker) { "onReceivedHttpError: request=${request}, error=${errorResponse}" }
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        logger.error(marker = marker) { "onRenderProcessGone: $detail" }
        // Returning true tells the system the crash was handled, so the app keeps running; the
        // destroyed view must not be used again.
        view.destroy()
        return true
    }
}
