package com.obledex.app.core.utils

import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink

/**
 * Enqueues the call and suspends until its response; cancelling the coroutine cancels the call.
 */
suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            continuation.resume(response) { response.close() }
        }

        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }
    })
}

/**
 * The body of a GET of url, or null when the server answers with an error status.
 */
suspend fun OkHttpClient.downloadAsString(url: String): String? =
    newCall(Request.Builder().url(url).build()).await().use { response ->
        if (response.isSuccessful) withContext(Dispatchers.IO) { response.body?.string() } else null
    }

/**
 * Writes the body of a GET of url into destination; an error status throws IOException.
 */
suspend fun OkHttpClient.download(url: String, destination: File) {
    newCall(Request.Builder().url(url).build()).await().use { response ->
        if (!response.isSuccessful) throw IOException("unable to download $url: statusCode ${response.code}")
        withContext(Dispatchers.IO) {
            destination.parentFile?.mkdirs()
            destination.sink().buffer().use { sink -> response.body?.source()?.let { sink.writeAll(it) } }
        }
    }
}

/**
 * Whether a HEAD request of url is answered with a success status.
 */
suspend fun OkHttpClient.exists(url: String): Boolean =
    newCall(Request.Builder().url(url).head().build()).await().use { it.isSuccessful }

/**
 * Hands the body of a GET of url to block as a stream, which is closed afterwards; an error status
 * throws IOException.
 */
suspend fun <T> OkHttpClient.stream(url: String, block: (InputStream) -> T): T =
    newCall(Request.Builder().url(url).build()).await().use { response ->
        if (!response.isSuccessful) throw IOException("unable to download $url: statusCode ${response.code}")
        withContext(Dispatchers.IO) { requireNotNull(response.body).byteStream().use(block) }
    }
