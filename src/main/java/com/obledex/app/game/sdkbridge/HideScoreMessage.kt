/*
 * A message carrying only its type, which defaults to MESSAGE_HIDE_SCORE.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HideScoreMessage(override val type: MessageType = MessageType.MESSAGE_HIDE_SCORE) : SdkMessage
