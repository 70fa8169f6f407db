/*
 * Marks messages that carry a payload, which getData and data() read.
 */
package com.obledex.app.game.sdkbridge

internal interface SdkMessageWithData : SdkMessage {
  val data: Any
}
