/*
 * Redeems a reward through the product repository and returns the holding the repository gives
 * back.
 */
package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.billing.domain.repository.ProductRepository

class DefaultRedeemRewardUseCase(
    private val productRepository: ProductRepository
) : RedeemRewardUseCase {

    override suspend operator fun invoke(rewardId: RewardId): Holding {
        return productRepository.redeemReward(rewardId)
    }
}
