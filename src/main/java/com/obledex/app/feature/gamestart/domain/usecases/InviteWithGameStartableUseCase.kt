/*
 * Decides whether the actor could start a given game alone and what starting it would cost. invoke
 * runs the match-startable check with the actor's groups, no opponents and round 1, then queries
 * the start-match offer cost and returns both in Result.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.StartMatchOfferCostUseCase
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.User

class InviteWithGameStartableUseCase(
    private val matchStartable: MatchStartableUseCase,
    private val groupManager: GroupManager,
    private val startMatchOfferCost: StartMatchOfferCostUseCase,
) {

    suspend operator fun invoke(
        actorUser: User,
        gamePackage: GamePackage,
    ): Result {
        // Solo check with no opponents, round 1.
        val makeSolo = matchStartable(
            actorUser = actorUser,
            groups = groupManager.groups(),
            opponentUsers = emptyList(),
            gamePackage = gamePackage,
            round = 1
        )
        // The cost is fetched whether or not the match is startable.
        val soloCost = startMatchOfferCost(actorUser, gamePackage.id, null)
        // Any MatchStartable outcome other than True counts as not startable.
        return Result(
            startable = makeSolo is MatchStartable.True,
            cost = soloCost,
        )
    }

    data class Result(val startable: Boolean, val cost: Cost?)
}
