/*
 * Declares a message with no payload whose type defaults to MESSAGE_CC_DISMISS when omitted.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CustomCardDismissMessage(
    override val type: MessageType = MessageType.MESSAGE_CC_DISMISS,
) : SdkMessage
