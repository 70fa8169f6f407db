/*
 * Builds the log text for an acknowledge request whose purchase was not found: the prefix, then
 * the purchase's string form, then a not-found suffix.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.core.logging.LogFormatter

class AcknowledgePurchaseNotFoundLog(private val purchase: ShopPurchase) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String = buildString {
        append("acknowledgePurchase: ")
        append(purchase)
        append(" -> not found")
    }
}
