/*
 * Collects the match manager's active matches for one user and connected session. A 500 ms
 * debounce means a burst of updates passes only its latest list. Each list goes to an
 * ActiveMatchesCollector that shares the caller's snapshot ref.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.SessionState
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.debounce

internal suspend fun FriendsNotificationsBloc.observeActiveMatches(
    pair: Pair<User, SessionState.Connected>,
    activeMatches: Ref.ObjectRef<Map<String, Match>>
) {
    val (actorUser, sessionState) = pair
    matchManager.activeMatches
        .debounce(timeout = 500.milliseconds)
        .collect(ActiveMatchesCollector(activeMatches, sessionState, actorUser, this))
}
