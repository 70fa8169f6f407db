/*
 * Produces the log message for a failed paywall fetch, quoting the requested paywall id.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.obledex.app.core.logging.LogFormatter

private class FetchPaywallFailureMessage(private val paywallId: String) : (LogFormatter) -> String {
  override fun invoke(format: LogFormatter) = "unable to get paywall \"$paywallId\""
}
