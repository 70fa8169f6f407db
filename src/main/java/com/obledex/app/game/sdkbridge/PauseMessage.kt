/*
 * Payload-free message whose type defaults to MESSAGE_PAUSE when omitted.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PauseMessage(override val type: MessageType = MessageType.MESSAGE_PAUSE): SdkMessage
