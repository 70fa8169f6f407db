/*
 * Builds a debug log line only when invoked, flagging a purchase as not purchased and showing its
 * SKUs joined by ", " and its full string form.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.Purchase
import com.obledex.app.core.logging.LogFormatter

private class NotPurchasedDebugMessage(private val purchase: Purchase) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String =
        "handlePurchase: NOT PURCHASED skus=${purchase.skus.joinToString()}; purchase=$purchase"
}
