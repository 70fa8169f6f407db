/*
 * Supplies a fixed log message for a failed profile fetch and ignores the formatter.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.obledex.app.core.logging.LogFormatter

private object ProfileFailureMessage : (LogFormatter) -> String {
  override fun invoke(format: LogFormatter) = "unable to get profile"
}
