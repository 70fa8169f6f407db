/*
 * Fetches a decoration asset from the repository by identifier and maps it into the core use
 * case's result, keeping its identifier, Lottie animatable and update date.
 */
package com.obledex.app.feature.shop.domain.usecase

import com.obledex.app.core.domain.usecases.GetDecorationAssetUseCase
import com.obledex.app.feature.shop.domain.repository.DecorationAssetRepository

class DefaultGetDecorationAssetUseCase(
    private val decorationAssetRepository: DecorationAssetRepository,
) : GetDecorationAssetUseCase {
    override suspend operator fun invoke(identifier: String): GetDecorationAssetUseCase.Result? {
        // When the repository finds no asset, the call returns null instead of a result.
        val asset = decorationAssetRepository.getDecorationAsset(identifier) ?: return null

        return GetDecorationAssetUseCase.Result(
            identifier = asset.identifier,
            lottieAnimatable = asset.lottieAnimatable,
            updateDate = asset.updateDate,
        )
    }
}
