/*
 * Calls the billing client's suspending consumePurchase extension with the consume parameters
 * fixed at construction and returns its ConsumeResult.
 */
package com.obledex.app.billing.impl

import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.consumePurchase

class ConsumePurchaseCall(
    private val manager: DefaultBillingManager,
    private val consumeParams: ConsumeParams,
) {

    suspend operator fun invoke(): ConsumeResult = manager.billingClient.consumePurchase(consumeParams)
}
