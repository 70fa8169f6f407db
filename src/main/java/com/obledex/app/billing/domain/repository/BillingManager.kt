/*
 * Declares billing operations for buying a subscription, querying products, checking purchases and
 * updating the EloPlus flag, with results also published as events.
 */
package com.obledex.app.billing.domain.repository

import com.obledex.app.core.components.navigator.SubscriptionOrigin
import kotlinx.coroutines.flow.Flow

interface BillingManager {
    sealed class Event {
        data class ProductPurchased(
            val productId: String,
            val isSubscription: Boolean,
            val origin: SubscriptionOrigin
        ) : Event()

        data class EloPlusUpdated(val isEloPlus: Boolean) : Event()
    }

    suspend fun becomePremium(product: SubscriptionProduct, origin: SubscriptionOrigin): Boolean
    suspend fun queryBillingProducts(): BillingProducts?
    suspend fun checkPurchases()
    suspend fun updateEloPlus(eloPlus: Boolean)
    /**
     * Collectors receive only ProductPurchased and EloPlusUpdated, the two Event subclasses.
     */
    val events: Flow<Event>
}
