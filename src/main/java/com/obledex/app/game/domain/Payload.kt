/*
 * Holds the list of SDK log entries sent under a single logs field.
 */
package com.obledex.app.game.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Payload(
    val logs: List<SdkLog>
)
