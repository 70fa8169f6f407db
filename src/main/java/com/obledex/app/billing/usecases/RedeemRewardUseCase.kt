/*
 * Contract for redeeming a reward by id and getting the resulting holding.
 */
package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Holding
import com.obledex.app.billing.domain.models.RewardId

interface RedeemRewardUseCase {
    suspend operator fun invoke(rewardId: RewardId): Holding
}
