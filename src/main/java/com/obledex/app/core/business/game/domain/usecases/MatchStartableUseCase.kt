/*
 * Contract that takes the actor, opponents, game package and current activity, and returns a
 * MatchStartable.
 */
package com.obledex.app.core.business.game.domain.usecases

import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

interface MatchStartableUseCase {
    /**
     * Only actorUser and gamePackage have no defaults; round starts at 1, while playerInputs,
     * activeMatches and activeMatchOffers default to null rather than to empty collections.
     */
    operator fun invoke(
        actorUser: User,
        groups: Map<Group.Key, Group> = emptyMap(),
        opponentUsers: List<User> = emptyList(),
        playerInputs: Collection<PlayerInput>? = null,
        gamePackage: GamePackage,
        activeMatches: Collection<MatchInput>? = null,
        activeMatchOffers: Map<String, MatchOffer>? = null,
        round: Int = 1,
        multiplayer: Boolean = false,
        isMatchOffer: Boolean = false,
        groupKey: Group.Key? = null,
    ): MatchStartable
}
