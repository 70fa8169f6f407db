package com.obledex.app.core.business.game.domain.usecases

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

interface StartMatchUseCase {
    /**
     * Only actorUser, players and gameId are required; forceCreation defaults to false. The
     * optional callback takes an AbstractMatchContext, while the call returns a MatchContext, or null when no match is made.
     */
    suspend operator fun invoke(
        actorUser: User,
        players: Collection<PlayerInput>,
        gameId: String,
        groupKey: Group.Key? = null,
        contentLanguage: String? = null,
        jewelPrice: Int? = null,
        matchId: String? = null,
        round: Int? = null,
        matchSettings: Map<String, Any?>? = null,
        forceCreation: Boolean = false,
        callback: (suspend (matchContext: AbstractMatchContext) -> Unit)? = null,
    ): MatchContext?
}
