/*
 * Button payload with a required position string and an image string that may be null.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetButtonData(
  val position: String,
  val image: String?
) : SdkMessageData
