/*
 * A log message builder that ignores the formatter and always returns the same move-failure text.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.logging.LogFormatter

internal object UnableToProcessMoveMessage : (LogFormatter) -> String {
  override fun invoke(formatter: LogFormatter): String {
    return "unable to process move"
  }
}
