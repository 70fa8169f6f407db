/*
 * Builds the becomePremium log text for a flow launch, appending the BillingResult's raw numeric
 * response code without converting it.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.BillingResult
import com.obledex.app.core.logging.LogFormatter

class BecomePremiumResultLog(private val billingResult: BillingResult) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String = buildString {
        append("becomePremium -> ")
        append(billingResult.responseCode)
    }
}
