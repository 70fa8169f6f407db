/*
 * Pairs a message type with haptic feedback data, which TriggerHapticFeedbackMessageJsonAdapter
 * reads and writes as one JSON object.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.HapticFeedbackData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TriggerHapticFeedbackMessage(
    override val type: MessageType,
    override val data: HapticFeedbackData
) : SdkMessageWithData
