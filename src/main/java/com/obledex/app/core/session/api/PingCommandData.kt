package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass

/**
 * Data of a ping command with an optional payload size.
 */
@JsonClass(generateAdapter = true)
data class PingCommandData(val payloadSize: Int? = null)
