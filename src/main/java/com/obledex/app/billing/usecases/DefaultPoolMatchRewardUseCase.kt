/*
 * Works out a user's pool-match reward: none unless the NewbiePool lane is unlocked; otherwise one
 * reward is queried from the repository and reduced to a single asset count.
 */
package com.obledex.app.billing.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isLaneUnlocked

class DefaultPoolMatchRewardUseCase(
    private val productRepository: ProductRepository
) : PoolMatchRewardUseCase {

    override suspend operator fun invoke(actorUser: User): PoolMatchReward? {
        if (!isLaneUnlocked(actorUser, UnlockedLane.NewbiePool)) return null

        // Premium users get JewelsPool here and Jewel below; other users get TicketsPool and
        // Ticket.
        val rewardId = if (actorUser.premium) RewardId.JewelsPool
        else RewardId.TicketsPool

        val rewards = productRepository.queryRewards(listOf(rewardId))
        val reward = rewards.firstOrNull() ?: return null
        val asset = if (actorUser.premium) Asset.Jewel
                    else Asset.Ticket

        val assets = reward.assets

        // An absent asset counts as 0, and any count not above 0 yields null.
        return PoolMatchReward(assets[asset] ?: 0, asset).takeIf { it.count > 0 }
    }
}
