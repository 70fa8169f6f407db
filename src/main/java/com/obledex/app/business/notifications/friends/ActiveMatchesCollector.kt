/*
 * Posts an ActiveMatch event to the bloc for each non-tournament match, updated since the session
 * started, that has just become active or finished for the signed-in user. The shared ObjectRef
 * holds the previous list keyed by match id, and each emission is compared with it and then
 * replaces it.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.utils.toMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveMatchesCollector(
    private val activeMatches: Ref.ObjectRef<Map<String, Match>>,
    private val sessionState: SessionState.Connected,
    private val actorUser: User,
    private val bloc: FriendsNotificationsBloc
) : FlowCollector<List<Match>> {
    override suspend fun emit(value: List<Match>) {
        val myUserId = actorUser.userId
        // Notify only about non-tournament matches updated in this session that just became active or finished
        value
            .filterNot { match ->
                match.updateDate.time < sessionState.timestamp ||
                        match.tournamentId != null ||
                        (match.creatorId == myUserId && !match.isCommitted(myUserId)) ||
                        run {
                            // A match missing from the previous snapshot counts as neither active
                            // nor finished, so a first sighting is reported if it is already
                            // active or finished.
                            val oldMatch = activeMatches.element?.get(match.matchId)
                            val wasActive = oldMatch?.isActive(myUserId) == true
                            val wasFinished = oldMatch?.finished ?: false
                            (wasActive || !match.isActive(myUserId))
                                    && (wasFinished || !match.finished)
                        }
            }
            .forEach { bloc.add(FriendsNotificationsEvent.ActiveMatch(match = it)) }
        // Stored only after filtering, so the comparison above always sees the prior emission,
        // never this one.
        activeMatches.element = value.toMap(keySelector = MatchIdSelector)
    }
}
