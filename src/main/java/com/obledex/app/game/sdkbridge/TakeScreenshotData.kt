/*
 * Holds the optional screenshot flag; it is null when the JSON omits it.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TakeScreenshotData(
    val resultScreenshot: Boolean? = null
) : SdkMessageData
