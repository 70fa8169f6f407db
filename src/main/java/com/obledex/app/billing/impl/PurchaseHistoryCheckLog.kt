/*
 * Builds a debug message for one purchase history record. It gives the comma-joined skus, the
 * purchase time formatted by the manager's dateFormat, and the quantity, each part ending in a
 * semicolon.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.PurchaseHistoryRecord
import com.obledex.app.core.logging.LogFormatter

internal class PurchaseHistoryCheckLog(
    private val purchase: PurchaseHistoryRecord,
    private val manager: DefaultBillingManager
) : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String  = with (purchase) {
        @Suppress("NullableToStringCall")
        "checking in app purchase history: skus=${skus.joinToString()}; " +
                "purchaseTime=${manager.dateFormat(purchaseTime)};" +
                " quantity=$quantity; "
    }
}
