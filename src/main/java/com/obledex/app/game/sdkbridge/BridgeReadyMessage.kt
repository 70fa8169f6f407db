/*
 * Message with only a required type, no payload and no default.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BridgeReadyMessage(
    override val type: MessageType,
) : SdkMessage
