/*
 * Pairs a message type with a MessageLogData payload, converted to and from JSON by its Moshi
 * adapter.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MessageLogData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageLogMessage(
    override val type: MessageType,
    override val data: MessageLogData
) : SdkMessageWithData
