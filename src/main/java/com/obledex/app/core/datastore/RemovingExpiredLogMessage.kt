/*
 * Builds a log line with the number of ids; for example, three ids give "removing 3 expired
 * entities".
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.logging.LogFormatter

private class RemovingExpiredLogMessage(
  private val ids: LongArray,
): (LogFormatter) -> String {
  override fun invoke(formatter: LogFormatter): String {
    return "removing ${ids.size} expired entities"
  }
}
