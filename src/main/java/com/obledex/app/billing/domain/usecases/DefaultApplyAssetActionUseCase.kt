/*
 * Applies an asset action by passing the action id and optional purpose straight to the product
 * repository, returning the resulting action or null.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.repository.ProductRepository

class DefaultApplyAssetActionUseCase(
    private val productRepository: ProductRepository
) : ApplyAssetActionUseCase {
    override suspend fun invoke(actionId: AssetActionId, purpose: String?): AssetAction? {
        return productRepository.applyAction(actionId, purpose)
    }
}
