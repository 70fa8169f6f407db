/*
 * Message carrying only a type, which defaults to MESSAGE_ACKNOWLEDGE_RESULT when omitted at
 * construction.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcknowledgeResultMessage(
    override val type: MessageType = MessageType.MESSAGE_ACKNOWLEDGE_RESULT,
) : SdkMessage
