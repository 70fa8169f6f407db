package com.obledex.app.core.business.game.sdkbridge

import com.obledex.app.core.business.game.model.Match

/**
 * As a fun interface, it can be given as a lambda.
 */
public fun interface SdkMessageLogHandler {
  /**
   * Generic log handler.
   *
   * @param match is used as a context.
   * @param log to handle
   */
  public operator fun invoke(match: Match, log: MessageLog)
}
