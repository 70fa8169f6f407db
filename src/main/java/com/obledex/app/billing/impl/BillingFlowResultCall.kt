package com.obledex.app.billing.impl

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.firstOrNull

class BillingFlowResultCall(
    private val manager: DefaultBillingManager,
) {

    /**
     * Takes the first value and stops collecting; null if the flow ends empty or emits null.
     */
    suspend operator fun invoke(): List<Purchase>? = manager.billingFlowResult.firstOrNull()
}
