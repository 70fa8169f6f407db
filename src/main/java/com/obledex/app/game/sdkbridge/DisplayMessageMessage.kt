/*
 * Carries a MessageType and DisplayMessageData as an SdkMessageWithData, marked with @JsonClass
 * for a Moshi adapter.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.DisplayMessageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DisplayMessageMessage(
    override val type: MessageType,
    override val data: DisplayMessageData
) : SdkMessageWithData
