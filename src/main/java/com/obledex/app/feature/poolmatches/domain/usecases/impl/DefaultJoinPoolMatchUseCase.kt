/*
 * Joins a pool match only after guard checks, any of which ends the call with null. A priced match
 * needs enough holdings, and the match creator must not be in the actor's blacklist. A reward
 * match is refused while the actor already has an active reward match, and the user is sent to the
 * active-newbie-matches screen instead. Only then does MatchManager join, and matches without a
 * price are then bookmarked.
 */
package com.obledex.app.feature.poolmatches.domain.usecases.impl

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.CheckSufficientHoldingAmountUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.domain.usecases.AutoSetGameBookmarkUseCase
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.feature.poolmatches.domain.usecases.JoinPoolMatchUseCase
import com.obledex.app.feature.poolmatches.ui.activenewbiematches.ActiveNewbieMatchesArgs

class DefaultJoinPoolMatchUseCase(
    private val autoUpdateGameBookmark: AutoSetGameBookmarkUseCase,
    private val matchManager: MatchManager,
    private val checkSufficientHoldingAmount: CheckSufficientHoldingAmountUseCase,
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val groupManager: GroupManager
) : JoinPoolMatchUseCase {
    private val logger: Logger = EloLogger()

    override suspend fun invoke(poolMatch: PlayablePoolMatch): MatchContext? {
        // Only Cost.Price carries a price, so any other cost kind leaves priceValue null and skips
        // the holdings check.
        val priceCost = poolMatch.cost as? Cost.Price
        val priceValue = priceCost?.price
        if (priceValue != null) {
            val validCheck = checkSufficientHoldingAmount(priceValue)
            if (!validCheck) {
                return null
            }
        }

        val actorUser = actorManager.actorUser()

        val matches = groupManager.blacklist(actorUser.userId, true)
        // A match whose creator appears in the actor's blacklist is refused before any join
        // request is sent.
        if (matches.contains(poolMatch.creatorId)) {
            return null
        }

        if (poolMatch.rewardMatch) {
            val userId = actorUser.userId
            val matches = matchManager.activeMatches.value.filter {
                it.rewardMatch && it.isActive(userId)
            }
            // With, say, one active reward match, the user is sent to ActiveNewbieMatches with a
            // count of 1 and the join is dropped. This inner matches shadows the blacklist result
            // above.
            if (matches.isNotEmpty()) {
                navigator.navigate(
                    ScreenName.ActiveNewbieMatches, ActiveNewbieMatchesArgs(matches.count())
                )
                return null
            }
        }

        // For example, a price of 50 in jewels sends jewelPrice = 50, while a price in another
        // asset, or no price, sends null.
        val jewels =
            priceValue.takeIf { it?.asset == Asset.Jewel }?.amount

        val match = matchManager.joinPoolMatch(
            matchId = poolMatch.matchId,
            round = poolMatch.round,
            jewelPrice = jewels
        ) ?: return null

        evaluateStartable(poolMatch)

        return match
    }

    private suspend fun evaluateStartable(
        poolMatch: PlayablePoolMatch
    ) {
        val priceCost = poolMatch.cost as? Cost.Price
        val priceValue = priceCost?.price
        // Priced matches are never auto-bookmarked, because only a match without a Cost.Price
        // price reaches the bookmark call.
        if (priceValue != null) {
            return
        }

        autoUpdateGameBookmark(poolMatch.gameId)
    }

}
