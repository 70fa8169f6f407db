/*
 * Builds one Result that combines whether the actor may start a match in a room with the cost of
 * starting it. It takes a single snapshot of the actor's active offers, reads the current groups,
 * and passes both to MatchStartableUseCase. The cost is looked up separately through
 * StartMatchOfferCostUseCase.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.StartMatchOfferCostUseCase
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.activeMatchOffers
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.first

class PlayWithRoomMatchStartableUseCase(
    private val matchStartable: MatchStartableUseCase,
    private val groupManager: GroupManager,
    private val challengeManager: ChallengeManager,
    private val matchOfferManager: MatchOfferManager,
    private val matchOfferCost: StartMatchOfferCostUseCase,
) {

    suspend operator fun invoke(actorUser: User, gamePackage: GamePackage, groupKey: Group.Key?): Result {
        // Only the first emission is used, so offers that change after this point do not affect
        // the result.
        val activeMatchOffers = matchOfferManager.activeMatchOffers(actorUser.userId).first()

        // Checks startability with the actor's groups and active offers only.
        val matchStartable = matchStartable(
            actorUser = actorUser,
            groups = groupManager.groups(),
            gamePackage = gamePackage,
            activeMatchOffers = activeMatchOffers,
            groupKey = groupKey,
        )

        // Any outcome other than True or ActiveMatchOffer leaves both flags false, and the two
        // flags can never both be true. The cost is requested whether or not the match is
        // startable.
        return Result(
            matchStartable is MatchStartable.True,
            matchStartable is MatchStartable.ActiveMatchOffer,
            matchOfferCost(
                actorUser = actorUser,
                gameId = gamePackage.id,
                groupKey = groupKey,
            )
        )
    }

    /**
     * The cost is null whenever StartMatchOfferCostUseCase returns null for this actor, game and
     * group.
     */
    data class Result(
        val startable: Boolean,
        val hasActiveMatchOffer: Boolean,
        val cost: Cost?,
    )
}
