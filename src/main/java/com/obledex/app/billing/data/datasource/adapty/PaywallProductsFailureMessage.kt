/*
 * Produces the log message when a paywall's products cannot be loaded, quoting the paywall's name.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.models.AdaptyPaywall
import com.obledex.app.core.logging.LogFormatter

private class PaywallProductsFailureMessage(
  private val paywall: AdaptyPaywall
) : (LogFormatter) -> String {
  override fun invoke(format: LogFormatter) = "unable to get paywall products for \"${paywall.name}\""
}
