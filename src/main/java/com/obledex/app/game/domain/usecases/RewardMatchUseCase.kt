/*
 * Decides, once a reward match has finished, whether and how the acting player receives jewels. It
 * checks the match flags and the actor's own player entry, then finds the opponent and reads the
 * player's holdings. Only a player who already holds some jewel asset goes further. If the
 * opponent quit or timed out, the cancelled-pool action is applied at once and the credit screen
 * shows its jewel count. Otherwise the pool reward screen opens so the player can claim.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetActionId
import com.obledex.app.billing.domain.models.AssetReward
import com.obledex.app.billing.domain.models.JewelsCreditArgs
import com.obledex.app.billing.domain.models.jewels
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ApplyAssetActionUseCase
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.PoolMatchRewardArgs
import com.obledex.app.core.components.screen.ScreenName

class RewardMatchUseCase(
    private val navigator: EloNavigation,
    private val getHoldingsUseCase: GetHoldingsUseCase,
    private val applyAssetAction: ApplyAssetActionUseCase,
    private val productRepository: ProductRepository
) {
    suspend operator fun invoke(actorUser: User, matchContext: AbstractMatchContext) {
        val currentMatch = matchContext.currentMatch
        if (!currentMatch.rewardMatch) return
        if (!currentMatch.finished) return

        // Only players can see rewards
        val currentPlayer = currentMatch.players.find { it.userId == actorUser.userId } ?: return
        // The match creator gets nothing, even in a finished reward match, and so does any player
        // who never committed, quit or timed out.
        if (currentMatch.creatorId == actorUser.userId || !currentPlayer.committed || currentPlayer.quit || currentPlayer.timeout) {
            return
        }

        // The first other player with a non-null id is taken as the opponent, and with no such
        // player the method returns silently.
        val enemy = currentMatch.players.find { it.userId != actorUser.userId && it.userId != null }
        val enemyId = enemy?.userId ?: return

        val holdings = getHoldingsUseCase()
        val hasJewels = holdings.any { it.asset == Asset.Jewel }

        if (hasJewels) {
            if (enemy.quit || enemy.timeout) {
                // Automatically claim
                val actions = productRepository.queryActions(listOf(AssetActionId.JewelsPoolCancelled))
                // The count is read from the queried action before the action is applied, and a
                // missing action or a count of zero shows 0 on the credit screen.
                val asset = actions.firstOrNull()
                    ?.let { AssetReward(it.assets.jewels, Asset.Jewel) }
                    ?.takeIf { it.count > 0 }
                applyAssetAction(AssetActionId.JewelsPoolCancelled, matchContext.key.toString())
                navigator.navigate(ScreenName.JewelsCredit, JewelsCreditArgs(asset?.count ?: 0))
            } else {
                navigator.navigate(
                    ScreenName.PoolMatchReward,
                    PoolMatchRewardArgs(enemyId, matchContext.gameId, AssetActionId.JewelsPool.id, matchContext.matchId, matchContext.round)
                )
            }
        }
    }
}
