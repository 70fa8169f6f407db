/*
 * Maps the repository's holdings stream to the count of one asset, re-emitting on every holdings
 * update.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Подписывается на поток владения активом
 */
class ObserveAssetUseCase(
    private val productRepository: ProductRepository,
) {
    operator fun invoke(asset: Asset): Flow<Int?> {
        // Emits null when no product has this asset or its count is null; only the first matching
        // product is used.
        return productRepository.streamHoldings().map { products ->
            products.firstOrNull { it.asset == asset }?.count?.toInt()
        }
    }
}
