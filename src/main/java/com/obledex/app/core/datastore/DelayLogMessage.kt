/*
 * Builds a log line reporting the given delay Duration when invoked; the formatter argument is not
 * used.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.logging.LogFormatter

import kotlin.time.Duration

private class DelayLogMessage
internal constructor(
  private val delayBy: Duration,
) : (LogFormatter) -> String {
  override fun invoke(formatter: LogFormatter): String = "delay: $delayBy"
}
