/*
 * Defines the billing contract covering paywalls, purchases, holdings, asset actions,
 * transactions, code redemption and logout. One-shot queries are suspend functions, while ongoing
 * updates come back as Flows from the observe and stream methods. Callers can also collect events
 * for access-status changes and completed purchases. Several queries take a fresh or refresh flag
 * that defaults to false, so callers get the non-forced path unless they ask for it.
 */
package com.obledex.app.billing.domain.repository

import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.Paywall
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.Product
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.models.Transaction
import com.obledex.app.billing.domain.models.TransactionSelector
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import kotlinx.coroutines.flow.Flow
import org.threeten.bp.ZonedDateTime
import java.util.Currency

interface ProductRepository {

    val events: Flow<Event>
    /**
     * Items are nullable, so collectors must handle a null Transaction.
     */
    fun observeTransactions(): Flow<Transaction?>

    /**
     * Returns a map keyed by type, and a requested type may be missing, so read entries with a
     * nullable lookup as queryBillingProducts does.
     */
    suspend fun getPaywalls(paywallTypes: Collection<PaywallType>, track: Boolean = false): Map<PaywallType, Paywall>
    suspend fun buyProduct(product: Product, origin: SubscriptionOrigin? = null): Boolean
    suspend fun restorePurchases()

    suspend fun queryAccessStatus(): AccessStatus

    suspend fun getHoldings(fresh: Boolean = false): List<Holding>
    fun streamHoldings(refresh: Boolean = false): Flow<List<Holding>>
    suspend fun applyAction(actionId: AssetActionId, purpose: String? = null): AssetAction?
    suspend fun queryActions(actionIds: Collection<AssetActionId>, fresh: Boolean = false): List<AssetAction>
    fun streamActions(refresh: Boolean = false): Flow<List<AssetAction>>

    suspend fun queryPurchases(identifiers: Collection<ShopProductIdentifier>): Map<ShopProductIdentifier, List<ShopPurchase>>

    suspend fun redeemCode(code: String): Map<Asset,Long>

    suspend fun getTransactions(selectors: Collection<TransactionSelector>): List<Transaction>
    suspend fun markTransactionsAsSeen(transactionIds: Collection<String>)

    suspend fun logout()

    /**
     * Event is sealed, so a when over it can be exhaustive without an else branch.
     */
    sealed class Event {
        data class AccessStatusUpdated(val accessStatus: AccessStatus) : Event()
        // Carries the store order identifiers and signature with the price in micros, where 1.99
        // is 1990000, paired with its Currency.
        data class Purchase(
            val identifier: ShopProductIdentifier,
            val origin: SubscriptionOrigin,
            val orderId: String,
            val purchaseToken: String,
            val purchaseTime: ZonedDateTime,
            val signature: String,
            val priceAmountMicros: Long,
            val currency: Currency
        ) : Event()
    }
}
