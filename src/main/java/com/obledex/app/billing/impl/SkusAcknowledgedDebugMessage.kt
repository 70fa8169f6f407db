/*
 * Builds a debug log line only when invoked, reporting a purchase's SKUs joined by ", " and
 * whether it is already acknowledged.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.Purchase
import com.obledex.app.core.logging.LogFormatter

private class SkusAcknowledgedDebugMessage(private val purchase: Purchase) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "handlePurchase: skus=${purchase.skus.joinToString()}, acknowledged=${purchase.isAcknowledged}"
}
