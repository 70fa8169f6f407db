/*
 * Launches a Play Billing purchase flow for one product, waits for the next result from
 * billingFlowResult, and returns the matching purchase as a ShopPurchase, or null. The listener
 * starts before the flow is launched so that an early result is not missed.
 */
package com.obledex.app.billing.impl

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase.PurchaseState
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

internal suspend fun DefaultBillingManager.buyProduct(
    identifier: ShopProductIdentifier,
    activity: Activity,
    flowParams: BillingFlowParams
): ShopPurchase? = coroutineScope {

    /* start listening for the purchase result before launching the billing flow */
    val purchaseResultDeferred = async { billingFlowResult.firstOrNull() }

    /* launch the purchase flow */
    logger.debug { "buyProduct($identifier): launching billing flow" }
    // launchBillingFlow runs on the main dispatcher with the given activity. Its response code is
    // only logged and does not decide the return value.
    val result = withContext(Dispatchers.Main) {
        billingClient.launchBillingFlow(activity, flowParams)
    }
    logger.info { "buyProduct($identifier) -> ${getBillingResponseCode(result.responseCode)}" }

    // Suspends until the flow emits once; this is null if the flow ends without emitting.
    val purchaseResult = purchaseResultDeferred.await()

    /* return the purchased or pending purchase of this product, if any */
    purchaseResult
        ?.find {
            // A purchase must contain this product's id and be purchased or pending; any other sku
            // or state gives null.
            identifier.id in it.skus &&
                    (it.purchaseState == PurchaseState.PURCHASED || it.purchaseState == PurchaseState.PENDING)
        }
        ?.let { ShopPurchase(identifier, it.orderId, it.purchaseToken) }
}
