/*
 * Carries a haptic strength as a Float, read and written by Moshi.
 */
package com.obledex.app.core.business.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HapticFeedbackData(
    val strength: Float
) : SdkMessageData
