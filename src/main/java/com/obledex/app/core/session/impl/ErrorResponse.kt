/*
 * Carries the optional fields of a server error body, and every field defaults to null.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(
    val name: String? = null,
    val message: String? = null,
    val code: String? = null,
    val correlationId: String? = null,
    val data: String? = null
)
