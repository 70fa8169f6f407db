/*
 * Log message function returning the fixed text onStart, ignoring the formatter.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.logging.LogFormatter

internal data object OnStartLog : (LogFormatter) -> String {
  override fun invoke(debug: LogFormatter): String {
    return "onStart"
  }
}
