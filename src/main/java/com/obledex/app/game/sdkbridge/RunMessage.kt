/*
 * A message whose only field, type, defaults to MESSAGE_RUN.
 */
package com.obledex.app.game.sdkbridge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RunMessage(
  override val type: MessageType = MessageType.MESSAGE_RUN
) : SdkMessage
