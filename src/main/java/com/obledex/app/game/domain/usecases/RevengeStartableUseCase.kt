/*
 * Decides whether a follow-up match can start from a running match context. It returns True at
 * once for a reward match or when a next match is already set. Otherwise it collects the actor,
 * groups and player users and delegates to MatchStartableUseCase.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger

class RevengeStartableUseCase(
    private val userManager: UserManager,
    private val groupManager: GroupManager,
    private val matchStartableUseCase: MatchStartableUseCase
) {

    private val logger: Logger = EloLogger()

    suspend operator fun invoke(
        matchContext: AbstractMatchContext,
        players: List<PlayerInput>
    ): MatchStartable {
        val actor = userManager.actorUser()
        val currentMatch = matchContext.currentMatch

        val nextMatch = matchContext.nextMatch.value
        if (currentMatch.rewardMatch || nextMatch != null) {
            return MatchStartable.True
        }

        val userGroups = groupManager.groups()
        // Players without a user id are skipped here but still passed as player inputs.
        val userIds = players.mapNotNull { it.userId }
        val users = userManager.usersByUserId(userIds)

        // Asks for the round after the current one with the current group key; more than two
        // players counts as multiplayer.
        return matchStartableUseCase.invoke(
            actorUser = actor, groups = userGroups, opponentUsers = users, playerInputs = players, gamePackage = matchContext.gamePackage,
            activeMatches = null, activeMatchOffers = null, round = matchContext.round + 1,
            multiplayer = players.size > 2, isMatchOffer = false,
            groupKey = matchContext.currentMatch.groupKey
        )
    }
}
