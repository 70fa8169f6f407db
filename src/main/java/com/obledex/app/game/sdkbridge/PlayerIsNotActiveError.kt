/*
 * An exception holding a MessageLog, whose string form becomes its message.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MessageLog

class PlayerIsNotActiveError(
  val log: MessageLog
) : Throwable(log.toString())
