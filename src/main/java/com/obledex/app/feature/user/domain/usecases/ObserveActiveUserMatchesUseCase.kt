package com.obledex.app.feature.user.domain.usecases

import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Both counts come from the same filtered list, so the second never exceeds the first; emits once
 * per upstream update.
 */
class ObserveActiveUserMatchesUseCase(
    private val matchManager: MatchManager
) {

    // Emits (two-player matches with the user, those of them active for the actor)
    operator fun invoke(actorUserId: String, userId: String): Flow<Pair<Int, Int>> = matchManager.activeMatches
        .map { matches -> matches.filter { it.players.size == 2 && it.players.any { it.userId == userId } } }
        .map { it.size to it.count { match -> match.isActive(actorUserId) } }

}
