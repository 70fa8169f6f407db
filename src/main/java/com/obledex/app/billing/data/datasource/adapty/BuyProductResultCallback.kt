/*
 * Turns an Adapty purchase result into a ShopPurchase for a suspended coroutine. Errors are logged
 * through the data source's logger and then thrown to the caller, and cancelled or pending
 * purchases yield null. On success, the profile taken before the purchase is compared with the
 * returned one to find the new transaction id, which becomes the order id.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.models.AdaptyProfile
import com.adapty.models.AdaptyPurchaseResult
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ResultCallback
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.NanoIdUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class BuyProductResultCallback(
  private val continuation: CancellableContinuation<ShopPurchase?>,
  private val source: AdaptyShopDataSource,
  private val oldProfile: AdaptyProfile,
  private val identifier: ShopProductIdentifier
) : ResultCallback<AdaptyPurchaseResult> {
  override fun onResult(result: AdaptyResult<AdaptyPurchaseResult>) {
    // Once the coroutine is no longer active, for example after cancellation, the result is
    // dropped.
    if (!continuation.isActive) return
    if (result is AdaptyResult.Error) {
      source.logger.warn(callback = BuyProductFailureMessage(result))
      return continuation.resumeWithException(result.error)
    }
    result as AdaptyResult.Success
    // A user cancel and a pending payment both resume with null, so callers cannot tell them
    // apart.
    when (val purchaseResult = result.value) {
      is AdaptyPurchaseResult.UserCanceled -> continuation.resume(value = null)
      is AdaptyPurchaseResult.Pending -> continuation.resume(value = null)
      is AdaptyPurchaseResult.Success -> {
        val newProfile = purchaseResult.profile

        // The purchase is identified by what appeared in the profile since before the purchase
        val oldNonSubscriptions = oldProfile.nonSubscriptions.toMap()
        val newNonSubscription =
          newProfile.nonSubscriptions.toMap()
            .entries
            .firstNotNullOfOrNull { entry ->
              val oldPurchases: Iterable<AdaptyProfile.NonSubscription> =
                oldNonSubscriptions[entry.key] ?: emptyList()
              // A purchase counts as new if an equal entry is not in the old list under the same
              // key.
              entry.value.firstOrNull { it !in oldPurchases }
            }

        val oldSubscriptions = oldProfile.subscriptions.toMap()
        val subscriptionId =
          newProfile.subscriptions.toMap()
            .entries
            .firstNotNullOfOrNull { entry ->
              if (oldSubscriptions[entry.key] != entry.value) entry.value.vendorTransactionId else null
            }

        val nonSubscriptionId = newNonSubscription?.vendorTransactionId
        // A one-time purchase id wins over a subscription id. If neither comparison finds a
        // change, a random 10-character id is used.
        val transactionId =
          (nonSubscriptionId ?: subscriptionId)
            ?: NanoIdUtils.randomNanoId(size = 10)

        val purchase =
          ShopPurchase(
            identifier = identifier,
            orderId = transactionId,
            purchaseToken = "",
            purchaseTime = EloClock.now(),
            signature = ""
          )

        continuation.resume(value = purchase)
      }
    }
  }
}
