/*
 * Loads the user's holdings by passing the fresh flag to the product repository and returning its
 * list unchanged.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.repository.ProductRepository

class DefaultGetHoldingsUseCase(
    private val productRepository: ProductRepository
) : GetHoldingsUseCase {
    override suspend fun invoke(fresh: Boolean): List<Holding> {
        return productRepository.getHoldings(fresh)
    }
}
