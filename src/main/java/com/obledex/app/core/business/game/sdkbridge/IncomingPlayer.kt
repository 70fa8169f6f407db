/*
 * Holds a player name and an optional aiLevel for Moshi.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IncomingPlayer(
    val name: String,
    val aiLevel: Int?
)
