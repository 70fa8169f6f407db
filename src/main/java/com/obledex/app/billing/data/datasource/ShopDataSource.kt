package com.obledex.app.billing.data.datasource

import com.obledex.app.billing.data.models.ShopPaywall
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.data.models.ShopSubscription
import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import kotlinx.coroutines.flow.Flow

interface ShopDataSource {
    /**
     * Sealed, so collectors of events can match every case without an else branch;
     * AccessStatusUpdated is the only case.
     */
    sealed class Event {
        data class AccessStatusUpdated(
            val accessStatus: AccessStatus
        ) : Event()
    }

    /**
     * Pushes access status changes, complementing the one-off result of queryAccessStatus.
     */
    val events: Flow<Event>

    /**
     * Defaults to a no-op, so an implementation with nothing to clear need not override it.
     */
    suspend fun logout() { }

    /**
     * Also a no-op by default. It returns Unit, so callers cannot tell whether anything was
     * restored.
     */
    suspend fun restorePurchases() {}

    /**
     * Sends an event to the shop service indicating that a paywall was shown to the user.
     *
     * @param type the paywall type
     */
    fun logShowPaywall(type: PaywallType)

    /**
     * Fetches the access status of the user.
     */
    suspend fun queryAccessStatus(): AccessStatus

    /**
     * Fetches the active subscription of the user.
     */
    suspend fun getActiveSubscription(): ShopSubscription?

    /**
     * Fetches the user's shop purchases for the given products.
     */
    suspend fun queryPurchases(
        identifiers: Collection<ShopProductIdentifier>
    ): Map<ShopProductIdentifier, List<ShopPurchase>>

    /**
     * Acknowledges a purchase.
     */
    suspend fun acknowledgePurchase(
        purchase: ShopPurchase
    ): Boolean

    /**
     * Fetches not acknowledged purchase for a user for a specific product type
     */
    suspend fun queryNotAcknowledgedPurchases(
        type: ShopProductIdentifier.Type
    ): List<ShopPurchase>

    /**
     * Fetches the paywalls for the given paywall types.
     */
    suspend fun getPaywalls(
        paywallTypes: Collection<PaywallType>,
        track: Boolean = false
    ): Map<PaywallType, ShopPaywall?>

    /**
     * Handles the purchase process.
     */
    suspend fun buyProduct(
        identifier: ShopProductIdentifier,
    ): ShopPurchase?
}
