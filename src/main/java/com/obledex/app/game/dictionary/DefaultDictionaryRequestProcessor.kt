/*
 * Checks words against a remote dictionary service and returns its answer under the caller's
 * tracking id. request makes up to five attempts through callDictionaryService and stops at the
 * first non-null reply. Each attempt wraps the language, words and options in an
 * elo_dictionaryRequest move, posts it as JSON to the language's check path and reads the result
 * from the reply's info map. A bad status or missing body returns null so the loop tries again,
 * while a thrown exception ends all attempts at once.
 */
package com.obledex.app.game.dictionary

import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.sdkbridge.DictionaryRequestData
import com.obledex.app.core.business.game.sdkbridge.DictionaryResponseData
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.json.serialize
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.await

import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class DefaultDictionaryRequestProcessor(
    private val okHttpClient: OkHttpClient,
    private val jsonUtils: JsonUtils,
    private val urls: EloUrls,
) : DictionaryRequestProcessor {
    private val logger = this.EloLogger()

    override suspend fun request(data: DictionaryRequestData): DictionaryResponseData {
        try {
            // Only null results lead to another attempt, and attempts run back to back with no
            // delay between them.
            repeat(times = 5) {
                val response = callDictionaryService(urls.dictionaryService, data)
                if (response != null) {
                    return response
                }
            }
        } catch (e: Throwable) {
            // Cancellation is kept out of the error log; every other throwable is logged once
            // before the error response is built.
            if (e !is CancellationException) {
                logger.error(e) { "unable to call dictionary service" }
            }
        }
        // Reached after five null results or a thrown error; the trackingId is echoed back with no
        // result.
        return DictionaryResponseData(data.trackingId, null, error = true)
    }

    private suspend fun callDictionaryService(
        url: String,
        data: DictionaryRequestData,
    ): DictionaryResponseData? {
        // A null request language falls back to the device default, such as "en", and that same
        // value is used in both the body and the URL path.
        val language = data.language ?: Locale.getDefault().language
        val info = buildMap<String, Any> {
            set("language", language)
            set("words", data.words)
            set("options", data.options ?: emptyMap<String, Any>())
        }
        val move = Move(type = "elo_dictionaryRequest", info = info)
        val moveJson = jsonUtils.serialize(move)
        logger.debug { "request: $data, move=$moveJson" }

        val body = moveJson.toRequestBody(MEDIA_TYPE)
        // With a base of "base" and language "en", the request goes to base/en/check.
        val request = Request.Builder()
            .url("$url/$language/check")
            .post(body)
            .build()

        val call = okHttpClient.newCall(request)
            .apply {
                // The deadline bounds the whole call, from connecting through reading the body, at
                // five seconds per attempt.
                timeout().deadline(5_000, TimeUnit.MILLISECONDS)
            }

        // use closes the response on every exit, including the early null returns below.
        withContext(Dispatchers.IO) { call.await() }.use { response ->
            if (!response.isSuccessful) {
                logger.error { "unable to call dictionary service: code=${response.code}, msg=${response.message}" }
                // A null return here makes request try again, up to its five-attempt limit.
                return null
            }
            val responseBody = response.body
            if (responseBody == null) {
                logger.error { "unable to call dictionary service: empty response body" }
                return null
            }

            responseBody.byteStream().use { inputStream ->
                val resultMove = jsonUtils.deserialize<Move>(inputStream)
                // Whatever the reply's info holds under "result" becomes the result, or null if absent;
                // error stays null because the service answered.
                val resultTruth = resultMove.info?.get("result")

                return DictionaryResponseData(
                    trackingId = data.trackingId,
                    result = resultTruth,
                    error = null,
                )
            }
        }
    }

    private companion object {
        private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
    }
}
