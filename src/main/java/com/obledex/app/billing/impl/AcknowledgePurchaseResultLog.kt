/*
 * Builds the log text for an acknowledge outcome: the prefix, the purchase text, an arrow, then
 * the response code as rendered by the manager.
 */
package com.obledex.app.billing.impl

import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.core.logging.LogFormatter

class AcknowledgePurchaseResultLog(
        private val purchase: ShopPurchase,
        private val manager: DefaultBillingManager,
        private val responseCode: Int,
) : (LogFormatter) -> String {

    override fun invoke(formatter: LogFormatter): String = buildString {
        append("acknowledgePurchase: ")
        append(purchase)
        append(" -> ")
        // The raw Int code is passed through the manager's getBillingResponseCode rather than
        // appended as a bare number.
        append(manager.getBillingResponseCode(responseCode))
    }
}
