/*
 * Forwards the match manager's active matches into the games bloc as ActiveMatchesChanged events.
 * It skips any emission whose match-key and opponent pairs equal the previous one.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.getKey
import kotlinx.coroutines.flow.distinctUntilChangedBy

internal class ActiveMatchesWatcher(
    private val bloc: GamesBloc,
) {
    suspend fun run() {
        // Only react when the set of match keys paired with their opponents changes
        val matchKeysFlow = bloc.matchManager.activeMatches
            .distinctUntilChangedBy { matches ->
                val me = bloc.actorManager.actorUser.value?.userId.orEmpty()
                // The hash set ignores order and duplicate pairs. The current user id is read
                // again for each emission, and is empty when no actor user is set.
                matches.mapTo(hashSetOf()) { "${it.getKey()}:${it.firstOpponent(me)}" }
            }

        // The event carries the full match list, not the set used for comparison.
        matchKeysFlow.collect { bloc.add(GamesEvent.ActiveMatchesChanged(it)) }
    }
}
