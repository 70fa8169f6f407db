/*
 * Works out how many jewels, if any, the acting user earns from a pool match. The match is run
 * through eligibility checks first. The product repository is then asked whether the holdings
 * include a jewel asset. Finally, a reward action is chosen from the opponent's status, and its
 * jewel amount is read.
 */
package com.obledex.app.feature.poolmatches.domain.usecases.impl

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.AssetReward
import com.obledex.app.billing.domain.models.jewels
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.poolmatches.domain.usecases.PoolMatchRewardUseCase

class DefaultPoolMatchRewardUseCase(
    private val productRepository: ProductRepository,
) : PoolMatchRewardUseCase {

    override suspend fun invoke(
        actorUser: User,
        match: MatchInput,
    ): AssetReward? {
        if (match !is Match) return null
        if (!match.rewardMatch) return null
        val actorPlayer = match.players.firstOrNull { it.userId == actorUser.userId } ?: return null
        if (match.finished && !actorPlayer.committed) return null
        // The match creator earns nothing, and neither does an actor who quit or timed out.
        if (match.creatorId == actorUser.userId || actorPlayer.quit || actorPlayer.timeout) return null

        // The opponent is the first other player whose user id is not null.
        val opponentPlayer = match.players.firstOrNull { it.userId != actorUser.userId && it.userId != null } ?: return null

        val hasJewelAsset = productRepository.getHoldings().any {
            it.asset == Asset.Jewel
        }
        if (!hasJewelAsset) return null

        // If the opponent quit or timed out, the cancelled-match reward action is used instead.
        val actionId = if (!opponentPlayer.quit && !opponentPlayer.timeout) {
            AssetActionId.JewelsPool
        } else {
            AssetActionId.JewelsPoolCancelled
        }

        // Only the first returned action is used, and a jewel count of zero or less gives null
        // rather than an empty reward.
        return productRepository.queryActions(listOf(actionId)).firstOrNull()
            ?.let { action -> AssetReward(count = action.assets.jewels, asset = Asset.Jewel) }
            ?.takeIf { it.count > 0 }
    }
}
