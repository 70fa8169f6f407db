/*
 * Moshi model of an error payload whose three fields may all be absent and then default to null.
 */
package com.obledex.app.core.session.api.events

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorData(
    val name: String? = null,
    val code: String? = null,
    val message: String? = null
)
