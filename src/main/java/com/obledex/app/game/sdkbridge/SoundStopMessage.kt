/*
 * A bridge message that pairs a MessageType with SoundStopData. Both are required, since the
 * constructor gives neither a default.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SoundStopData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundStopMessage(
    override val type: MessageType,
    override val data: SoundStopData
) : SdkMessageWithData
