/*
 * Reads the whole response body as a string, or null without a body, closing the response
 * afterward.
 */
package com.obledex.app.core.business.user

import okhttp3.Response

private class OnlineCountBodyReader(private val response: Response) {
    suspend fun read(): String? = response.use { it.body?.string() }
}
