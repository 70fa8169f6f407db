/*
 * Constant log text for when removeAll fails during initialize; the formatter argument is not
 * used.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.logging.LogFormatter

private object RemoveAllFailedLogMessage: (LogFormatter) -> String {
  override fun invoke(formatter: LogFormatter): String {
    return "initialize: unable to call removeAll(); trying panic mode"
  }
}
