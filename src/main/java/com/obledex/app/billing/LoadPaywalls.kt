/*
 * Asks the product repository from Koin's root scope to load paywalls for every PaywallType value.
 */
package com.obledex.app.billing

import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.repository.ProductRepository
import org.koin.core.Koin

internal suspend fun loadPaywalls(koin: Koin) {
    val repository: ProductRepository = koin.scopeRegistry.rootScope.get()

    // Whatever getPaywalls returns is discarded here.
    repository.getPaywalls(
        paywallTypes = PaywallType.values().toList()
    )
}
