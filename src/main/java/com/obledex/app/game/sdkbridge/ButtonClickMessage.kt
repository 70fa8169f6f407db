/*
 * Pairs a message type with button-click data as a Moshi-serializable object.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ButtonClickMessage(
    override val type: MessageType,
    override val data: ButtonClickData,
) : SdkMessageWithData
