/*
 * Builds the debug message for a purchase that handlePurchase skips, listing its comma-joined skus
 * and the purchase's full string form.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.Purchase
import com.obledex.app.core.logging.LogFormatter

internal class SkippedPurchaseLog(private val purchase: Purchase) : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String =
        "handlePurchase: skipping skus=${purchase.skus.joinToString()}; purchase=$purchase"
}
