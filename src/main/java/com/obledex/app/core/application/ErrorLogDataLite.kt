/*
 * Carries the trimmed, string-only view of an error log entry for JSON.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorLogDataLite(
    val tag: String,
    val message: String,
    val timestamp: String,
    val throwable: String?,
)
