package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.repository.ProductRepository

/**
 * Use case que obtiene los holdings del usuario
 */
class DefaultGetHoldingsUseCase(
    private val productRepository: ProductRepository
) : GetHoldingsUseCase {

    /**
     * Passes the repository result through unchanged; no filtering or caching happens here.
     */
    override suspend operator fun invoke(): List<Holding> =
        productRepository.getHoldings()
}
