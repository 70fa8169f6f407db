/*
 * Reports completed purchases from ProductRepository's event stream. Only Purchase events pass the
 * filter, and they are routed by product type. A subscription is logged to Firebase as
 * "subscriptionStarted" with its product id and origin. An in-app purchase is only written to the
 * debug log. Both paths then call TrackFirstRevenueGenerated, so that use case runs once for each
 * purchase of either type.
 */
package com.obledex.app.feature.tracking.domain

import android.os.Bundle
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.logging.EloLogger
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BillingTracking(
    coroutineScope: CoroutineScope,
    billingManager: ProductRepository,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val trackFirstRevenueGenerated: TrackFirstRevenueGenerated,
) {
    private val logger = EloLogger()

    init {
        // Collection is launched from init in the given scope, so tracking starts at construction.
        // Events emitted before then are not seen.
        billingManager.events
            .filterIsInstance<ProductRepository.Event.Purchase>()
            .onEach { event ->
                when (event.identifier.type) {
                    ShopProductIdentifier.Type.Subscription -> trackSubscription(event)
                    ShopProductIdentifier.Type.InApp -> trackInApp(event)
                }
            }
            .launchIn(coroutineScope)
    }

    private suspend fun trackSubscription(event: ProductRepository.Event.Purchase) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.identifier.id)
        // The origin is stored by enum name, so renaming an origin constant changes the value
        // recorded in analytics.
        bundle.putString("origin", event.origin.name)

        logger.debug { "onSubscriptionStarted: $bundle" }

        firebaseAnalytics.logEvent("subscriptionStarted", bundle)

        // This is a suspend call inside onEach, so the next purchase event is not handled until it
        // returns.
        trackFirstRevenueGenerated()
    }

    private suspend fun trackInApp(event: ProductRepository.Event.Purchase) {
        logger.debug { "onInAppPurchase: $event" }

        trackFirstRevenueGenerated()
    }

    fun dispose() {
    }
}
