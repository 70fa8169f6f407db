package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.GameReadyData
import com.squareup.moshi.JsonClass

/**
 * Pairs a MessageType with GameReadyData; Moshi reads and writes it through
 * GameReadyMessageJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class GameReadyMessage(
    override val type: MessageType,
    override val data: GameReadyData,
) : SdkMessageWithData
