/*
 * Builds a debug log line, only when invoked, that pairs a purchase's SKUs joined by ", " with a
 * billing result's response code. The code is rendered through the manager's
 * getBillingResponseCode.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.obledex.app.core.logging.LogFormatter

private class SkusResultDebugMessage(private val purchase: Purchase, private val manager: DefaultBillingManager, private val result: BillingResult) :  (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "handlePurchase: skus=${purchase.skus.joinToString()} -> ${manager.getBillingResponseCode(result.responseCode)}"

}
