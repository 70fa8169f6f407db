/*
 * Forces a fetcher call for the Holdings key, skipping cached values, and suspends until it
 * returns.
 */
package com.obledex.app.billing.data.repository

import org.mobilenativefoundation.store.store5.impl.extensions.fresh

private class FreshHoldings(
    private val repository: DefaultProductRepository,
) {
    suspend operator fun invoke() {
        repository.store.fresh(ProductStoreKey.Holdings)
    }
}
