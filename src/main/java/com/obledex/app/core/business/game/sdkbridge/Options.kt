package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

/**
 * Options passed to each engine session.
 * - [scaleFactor]: Screen scale factor for the engine.
 * - [playerIndex]: Index of the local player.
 * - [locale]: Current locale.
 * - [showTutorial]: Whether to show tutorial or not.
 */
@JsonClass(generateAdapter = true)
data class Options(
    val scaleFactor: Float,
    val playerIndex: Int,
    val locale: String,
    val showTutorial: Boolean,
)
