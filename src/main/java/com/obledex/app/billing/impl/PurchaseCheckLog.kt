/*
 * Builds a debug message for one in-app purchase. It lists the comma-joined skus, state,
 * acknowledgement and auto-renewal flags, and the purchase time formatted by the manager's
 * dateFormat.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.Purchase
import com.obledex.app.core.logging.LogFormatter

internal class PurchaseCheckLog(
    private val purchase: Purchase,
    private val manager: DefaultBillingManager
) : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String  = with (purchase) {
        "checking in app purchase: skus=${skus.joinToString()}, " +
                "state=$purchaseState, isAck'd=$isAcknowledged, isAutoRenewing=$isAutoRenewing, " +
                "purchaseTime=${manager.dateFormat(purchaseTime)}"
    }
}
