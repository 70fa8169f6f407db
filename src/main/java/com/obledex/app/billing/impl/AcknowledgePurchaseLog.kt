/*
 * Builds the log text for an acknowledge attempt by appending the purchase's string form after a
 * fixed acknowledgePurchase prefix.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.core.logging.LogFormatter

class AcknowledgePurchaseLog(private val purchase: ShopPurchase) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String = buildString {
        append("acknowledgePurchase: ")
        append(purchase)
    }
}
