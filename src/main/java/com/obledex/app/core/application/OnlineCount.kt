/*
 * Holds a single required activeCount integer parsed from JSON.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OnlineCount(
    val activeCount: Int,
)
