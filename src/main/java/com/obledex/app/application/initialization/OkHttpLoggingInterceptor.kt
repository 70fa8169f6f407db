/*
 * Wraps each OkHttp call to log it before and after; a failure is logged and rethrown, so the
 * chain's caller still gets the exception.
 */
package com.obledex.app.application.initialization

import com.obledex.app.core.logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each HTTP request and its answer (method, URL, status code and duration); bodies are not
 * read.
 */
internal class OkHttpLoggingInterceptor(private val logger: Logger) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.debug { "--> ${request.method} ${request.url}" }
        // The monotonic clock, so wall-clock changes don't skew the duration.
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger.debug(e) { "<-- HTTP FAILED: ${request.method} ${request.url}" }
            throw e
        }
        // Integer division truncates, so 1.9 ms logs as 1ms.
        val millis = (System.nanoTime() - start) / 1_000_000
        logger.debug { "<-- ${response.code} ${request.method} ${request.url} (${millis}ms)" }
        return response
    }
}
