/*
 * Holds a generic event with a required name and version and optional references.
 */
package com.obledex.app.core.session.impl

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenericEvent(
    val name: String,
    val version: String,
    val commandReference: String?,
    val correlationId: String?
)
