/*
 * Reports the user's subscription status, giving a local premium setting priority over the shop's
 * active subscription.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.SubscriptionStatus
import com.obledex.app.core.Settings
import com.obledex.app.core.utils.EloClock

class GetSubscriptionStatusUseCase(
    private val shopDataSource: ShopDataSource,
    private val settings: Settings,
) {

    suspend operator fun invoke(): SubscriptionStatus {
        // With the premium setting on, the shop is never queried, and a non-renewing yearly status
        // that expires six months from now is returned.
        if (settings.isPremium) {
            return SubscriptionStatus.Active(
                expiresAt = EloClock.now().plusMonths(6),
                willRenew = false,
                isRefund = false,
                type = SubscriptionPeriod.Yearly
            )
        }
        // Shop fields are copied into the domain status; when the shop has no active subscription,
        // Inactive is returned.
        return shopDataSource.getActiveSubscription()?.let { status ->
            SubscriptionStatus.Active(
                expiresAt = status.expiresAt,
                willRenew = status.willRenew,
                isRefund = status.isRefund,
                type = status.type
            )
        } ?: SubscriptionStatus.Inactive
    }

    private fun timeout(holding: Holding?): Long {
        return (holding?.date?.time ?: 0) + (holding?.count ?: 0)
    }

}
