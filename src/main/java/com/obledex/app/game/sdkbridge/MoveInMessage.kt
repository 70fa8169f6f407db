/*
 * Pairs a message type with a MoveInData payload for Moshi JSON conversion.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MoveInData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoveInMessage(
    override val type: MessageType,
    override val data: MoveInData
) : SdkMessageWithData
