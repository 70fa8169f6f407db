/*
 * Holds an initialization message payload in which players, options, game and environment are
 * required, while moves, acknowledgement and settings may be absent or null.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Move
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InitData(
    val players: List<IncomingPlayer>,
    val moves: List<Move>?,
    val acknowledge: Acknowledgement?,
    val settings: Map<String, Any>?,
    val options: Options,
    val game: Map<String, Any?>,
    val environment: Map<String, Any>
): SdkMessageData
