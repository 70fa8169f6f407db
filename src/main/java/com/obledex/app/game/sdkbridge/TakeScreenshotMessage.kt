/*
 * Pairs a message type with screenshot data for TakeScreenshotMessageJsonAdapter.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TakeScreenshotMessage(
    override val type: MessageType,
    override val data: TakeScreenshotData
) : SdkMessageWithData
