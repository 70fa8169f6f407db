/*
 * The common shape for bridge messages: each has a MessageType, and those carrying a payload let
 * callers cast their data to a SdkMessageData subtype.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.SdkMessageData
import kotlin.reflect.KClass

interface SdkMessage {
  val type: MessageType

  fun <T : SdkMessageData> getData(clazz: Class<T>): T {
    return if (this is SdkMessageWithData) {
      clazz.cast(data)!!
    } else {
      TODO()
    }
  }

  fun <T : SdkMessageData> getData(clazz: KClass<T>): T {
    return if (this is SdkMessageWithData) {
      clazz.java.cast(data)!!
    } else {
      TODO()
    }
  }
}
