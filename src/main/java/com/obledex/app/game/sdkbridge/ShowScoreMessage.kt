/*
 * A bridge message that carries only its type, which defaults to MESSAGE_SHOW_SCORE when omitted.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShowScoreMessage(
    override val type: MessageType = MessageType.MESSAGE_SHOW_SCORE
) : SdkMessage
