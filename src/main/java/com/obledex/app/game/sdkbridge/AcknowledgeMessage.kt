/*
 * Holds a message type and acknowledgement data, both required, as one bridge message carrying a
 * payload.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.AcknowledgeData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AcknowledgeMessage(
    override val type: MessageType,
    override val data: AcknowledgeData,
) : SdkMessageWithData
