/*
 * Describes one log entry in which level, eloCoreVersion and context are required, message and
 * stack default to empty, and the source location fields default to null.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageLog(
    val level: String,
    val eloCoreVersion: String,
    val context: SdkContext,
    val message: String = "",
    val fileName: String? = null,
    val lineNumber: Int? = null,
    val columnNumber: Int? = null,
    val stack: List<String> = emptyList(),
    val userAgent: String? = null
)
