/*
 * An open base throwable that keeps a MessageLog and uses its text as the message.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MessageLog

open class SdkBridgeError(
  val log: MessageLog
) : Throwable(log.toString())
