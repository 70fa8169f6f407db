/*
 * A bridge message that pairs a MessageType with SoundCompleteData. Neither property has a
 * default, so both are required.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SoundCompleteData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundCompleteMessage(
    override val type: MessageType,
    override val data: SoundCompleteData
) : SdkMessageWithData
