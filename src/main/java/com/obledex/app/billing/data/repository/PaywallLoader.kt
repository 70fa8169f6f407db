/*
 * Builds paywalls for several types at once. Each type is looked up in the repository's paywall
 * cache, and on a miss the cache's loader starts a job in the caller's scope that builds the
 * paywall from remote products. Results come back in the order of the kept types.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.Paywall
import com.obledex.app.billing.domain.models.PaywallType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

private class PaywallLoader(
    private val repository: DefaultProductRepository,
    private val paywallTypes: Collection<PaywallType>,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Paywall?> {
        // Only queried if a paywall is missing from the cache; cancelled once all paywalls are ready.
        val remoteProducts = scope.async(start = CoroutineStart.LAZY) {
            repository.queryRemoteProducts()
        }
        // Types whose cache lookup yields null are dropped, so the returned list can be shorter
        // than paywallTypes.
        val paywallDeferreds = paywallTypes.mapNotNull { type ->
            repository.paywallCache.get(type) { key ->
                scope.async {
                    // Every miss awaits the same lazy deferred, so the first await starts the one
                    // shared query.
                    val products = remoteProducts.await()
                    repository.getPaywall(key, products)
                }
            }
        }
        val paywalls = paywallDeferreds.awaitAll()
        remoteProducts.cancel()

        return paywalls
    }
}
