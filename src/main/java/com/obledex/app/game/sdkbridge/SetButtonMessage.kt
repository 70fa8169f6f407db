/*
 * Message that pairs a MessageType with a SetButtonData payload, read and written as type plus
 * data.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SetButtonMessage(
  override val type: MessageType,
  override val data: SetButtonData
) : SdkMessageWithData
