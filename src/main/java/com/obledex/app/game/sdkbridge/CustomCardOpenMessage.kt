/*
 * Pairs a message type with custom-card open data for JSON transfer through Moshi.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CustomCardOpenMessage(
    override val type: MessageType,
    override val data: CustomCardOpenData,
) : SdkMessageWithData
