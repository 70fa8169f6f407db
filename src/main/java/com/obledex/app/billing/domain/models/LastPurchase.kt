/*
 * Pairs a subscription product with its shop purchase and computes the trial flag once at
 * construction.
 */
package com.obledex.app.billing.domain.models

import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.core.utils.EloClock

data class LastPurchase(
    val product: SubscriptionProduct,
    val purchase: ShopPurchase
) {

    val testingPeriodEnded: Boolean

    init {
        val freeTrialPeriod = product.freeTrialPeriod
        // True only when the product has a free trial and the current time is at or before the
        // trial period applied to the purchase time.
        testingPeriodEnded = freeTrialPeriod != null && EloClock.now() <= freeTrialPeriod.apply(purchase.purchaseTime)
    }
}
