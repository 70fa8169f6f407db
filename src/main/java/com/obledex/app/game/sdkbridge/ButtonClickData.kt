/*
 * Payload holding one required position string, usable as bridge message data.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ButtonClickData(val position: String) : SdkMessageData
