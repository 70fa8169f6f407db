// Stand-in for Google Play Billing (com.android.billingclient.api): no store, so nothing is offered or purchased unless a test puts it in BillingClient.Store.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    /** What the store offers and what the user owns: empty, unless a test fills it. */
    @VisibleForTesting
    object Store {
        val skuDetails = mutableListOf<SkuDetails>()
        val purchases = mutableListOf<Purchase>()
        val history = mutableListOf<PurchaseHistoryRecord>()

        /** The purchase that the next billing flow ends with; null: the user cancels the flow. */
        var nextPurchase: Purchase? = null

        fun clear() {
            skuDetails.clear()
            purchases.clear()
            history.clear()
            nextPurchase = null
        }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        /**
         * Does nothing here; the real builder records this, and its build() refuses to make a
         * client without it.
         */
        fun enablePendingPurchases() = this

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener)
    }

    /**
     * Setup reports OK at once, on the calling thread, and onBillingServiceDisconnected is never
     * called here; the real client first binds to the Play Store service, and the setup may end
     * with an error.
     */
    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    /** The flow ends on the main thread, as the store's own screen would: with the test's purchase, or cancelled. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = Store.nextPurchase?.takeIf { params.skuDetails.sku in it.skus }
        // The test's purchase is cleared even when its SKUs do not include the flow's SKU, so a
        // mismatch ends the flow as a cancel rather than buying the requested item.
        Store.nextPurchase = null
        if (purchase != null) Store.purchases += purchase
        Handler(Looper.getMainLooper()).post {
            if (purchase != null) {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), listOf(purchase))
            } else {
                listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "cancelled"), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    internal fun skuDetails(params: SkuDetailsParams) =
        Store.skuDetails.filter { it.type == params.skuType && it.sku in params.skusList }

    /**
     * A purchase is listed only when Store.skuDetails holds a matching SKU of the asked type, so a
     * test must add that SkuDetails too; the real query returns owned purchases of the type
     * without needing their details to be loaded.
     */
    internal fun purchases(skuType: String) =
        Store.purchases.filter { purchase -> Store.skuDetails.any { it.type == skuType && it.sku in purchase.skus } }

    internal fun history(skuType: String) =
        Store.history.filter { record -> Store.skuDetails.any { it.type == skuType && it.sku in record.skus } }

    internal fun acknowledge(token: String): BillingResult {
        val index = Store.purchases.indexOfFirst { it.purchaseToken == token }
        if (index < 0) return BillingResult(BillingResponseCode.ITEM_NOT_OWNED)
        Store.purchases[index] = Store.purchases[index].copy(isAcknowledged = true)
        return BillingResult(BillingResponseCode.OK)
    }

    internal fun consume(token: String): BillingResult =
        if (Store.purchases.removeAll { it.purchaseToken == token }) BillingResult(BillingResponseCode.OK)
        else BillingResult(BillingResponseCode.ITEM_NOT_OWNED)

    companion object {
        // The context is ignored here; the real client uses it to bind to the Play Store.
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

data class SkuDetails(
    val sku: String,
    val type: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val subscriptionPeriod: String = "",
    val freeTrialPeriod: String = "",
    val introductoryPrice: String = "",
    val introductoryPriceAmountMicros: Long = 0,
    val introductoryPricePeriod: String = "",
)

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder internal constructor() {
        private var skus = emptyList<String>()
        private var type = BillingClient.SkuType.INAPP

        fun setSkusList(skus: List<String>) = apply { this.skus = skus.toList() }

        fun setType(type: String) = apply { this.type = type }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(requireNotNull(skuDetails) { "SkuDetails must be set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

data class Purchase(
    val orderId: String,
    val skus: List<String>,
    val purchaseToken: String,
    val purchaseTime: Long,
    val purchaseState: Int = PurchaseState.PURCHASED,
    val isAcknowledged: Boolean = false,
    val isAutoRenewing: Boolean = false,
) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

data class PurchaseHistoryRecord(
    val skus: List<String>,
    val purchaseToken: String,
    val purchaseTime: Long,
    val quantity: Int = 1,
)

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token: String? = null

        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }

        fun build() = AcknowledgePurchaseParams(requireNotNull(token) { "Purchase token must be set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token: String? = null

        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }

        fun build() = ConsumeParams(requireNotNull(token) { "Purchase token must be set" })
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), skuDetails(params))

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK), purchases(skuType))

suspend fun BillingClient.queryPurchaseHistory(skuType: String): PurchaseHistoryResult =
    PurchaseHistoryResult(BillingResult(BillingClient.BillingResponseCode.OK), history(skuType))

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    acknowledge(params.purchaseToken)

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    ConsumeResult(consume(params.purchaseToken), params.purchaseToken)
