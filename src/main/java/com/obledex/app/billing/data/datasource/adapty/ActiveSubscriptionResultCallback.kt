/*
 * Bridges Adapty's profile callback to a suspended coroutine and resumes it with the profile's
 * first active subscription, converted to a shop model, or null.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.models.AdaptyProfile
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ResultCallback
import com.obledex.app.billing.data.models.ShopSubscription
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class ActiveSubscriptionResultCallback(
  private val continuation: CancellableContinuation<ShopSubscription?>
) : ResultCallback<AdaptyProfile> {
  override fun onResult(result: AdaptyResult<AdaptyProfile>) {
    // An error resumes the coroutine with the SDK exception, so the awaiting caller throws it.
    if (result is AdaptyResult.Error) return continuation.resumeWithException(result.error)
    result as AdaptyResult.Success
    // find takes the first active entry in the map's value order, and yields null when none is
    // active.
    val activeSubscription =
      result.value
        .subscriptions
        .values
        .find(AdaptyProfile.Subscription::isActive)
        ?.toShopSubscription()
    continuation.resume(activeSubscription)
  }
}
