package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass

/**
 * Data of the pong event that answers a ping, with an optional payload.
 */
@JsonClass(generateAdapter = true)
data class PongCommandData(val payload: String? = null)
