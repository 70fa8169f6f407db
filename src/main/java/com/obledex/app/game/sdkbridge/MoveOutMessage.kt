/*
 * Pairs a message type with a MoveOutData payload for Moshi JSON conversion.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoveOutMessage(
    override val type: MessageType,
    override val data: MoveOutData
) : SdkMessageWithData
