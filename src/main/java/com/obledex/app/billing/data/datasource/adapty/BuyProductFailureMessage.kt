/*
 * Builds the log text for a failed purchase, naming the Adapty error code.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.models.AdaptyPurchaseResult
import com.adapty.utils.AdaptyResult
import com.obledex.app.core.logging.LogFormatter

internal class BuyProductFailureMessage(
  private val adaptyResult: AdaptyResult<AdaptyPurchaseResult>
) : (LogFormatter) -> String {
  /**
   * Only valid for an Error result, because the cast throws otherwise.
   */
  override fun invoke(format: LogFormatter) =
    "unable to buy product: ${(adaptyResult as AdaptyResult.Error).error.adaptyErrorCode}"
}
