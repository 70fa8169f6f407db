/*
 * Forces a fetcher call for the ShopPaywall key built from the given type; each paywall type is
 * its own store entry, so only that type is refetched.
 */
package com.obledex.app.billing.data.repository

import com.obledex.app.billing.domain.models.PaywallType
import org.mobilenativefoundation.store.store5.impl.extensions.fresh

private class FreshShopPaywall(
    private val repository: DefaultProductRepository,
    private val type: PaywallType,
) {
    suspend operator fun invoke() {
        repository.store.fresh(ProductStoreKey.ShopPaywall(type))
    }
}
