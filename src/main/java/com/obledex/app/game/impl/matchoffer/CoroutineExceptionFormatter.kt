package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.logging.LogFormatter

/** Log message for exceptions in the coroutine scope — always the same constant text. */
internal object CoroutineExceptionFormatter : (LogFormatter) -> String {
  /**
   * The formatter argument is unused, so logs never include exception details.
   */
  override fun invoke(f: LogFormatter): String = "exception in coroutine"
}
