/*
 * Adds a shortcut that requests only the EloPlus paywall and converts it to SubscriptionProducts.
 */
@file:JvmName("ProductRepositoryKt")

package com.obledex.app.billing.domain.repository

import com.obledex.app.billing.domain.models.Paywall
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.SubscriptionProducts

suspend fun ProductRepository.queryBillingProducts(track: Boolean = false): SubscriptionProducts? {
    // Yields null when the map has no EloPlus entry.
    return getPaywalls(listOf(PaywallType.EloPlus), track)[PaywallType.EloPlus]?.let { paywall: Paywall ->
        SubscriptionProducts.valueOf(paywall)
    }
}
