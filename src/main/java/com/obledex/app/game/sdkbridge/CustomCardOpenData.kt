/*
 * Holds a required URL to open and an optional tracking id, as message data.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class CustomCardOpenData(
    val url: String,
    val trackingId: String?,
) : SdkMessageData
