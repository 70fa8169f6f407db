/*
 * Builds a log line naming the DAO being truncated on a version mismatch; dao.name is read only
 * when invoked.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.logging.LogFormatter

private class TruncatingLogMessage(
  private val dao: ObjectBoxDao
): (LogFormatter) -> String {
  override fun invoke(formatter: LogFormatter): String {
    return "truncating ${dao.name} due to version mismatch"
  }
}
