/*
 * A bridge message that pairs a MessageType with PlaySoundData. Neither property has a default, so
 * both are required.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.PlaySoundData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundPlayMessage(
    override val type: MessageType,
    override val data: PlaySoundData
) : SdkMessageWithData
