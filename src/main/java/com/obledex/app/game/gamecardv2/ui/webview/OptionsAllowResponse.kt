package com.obledex.app.game.gamecardv2.ui.webview

import android.webkit.WebResourceResponse
import java.io.ByteArrayInputStream

/**
 * The local answer to a CORS preflight (OPTIONS) request: 200 with an empty body, allowing every
 * origin, method and header.
 */
internal object OptionsAllowResponse {
    fun build(): WebResourceResponse = WebResourceResponse(
        "text/plain",
        "utf-8",
        200,
        "OK",
        mapOf(
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Allow-Methods" to "GET, POST, PUT, DELETE, OPTIONS",
            "Access-Control-Allow-Headers" to "*",
        ),
        ByteArrayInputStream(ByteArray(0)),
    )
}
