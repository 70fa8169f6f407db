/*
 * Implements the repository by sending named commands through the session manager and unwrapping
 * the reply payload. Each method builds a Command from a command name and its request data,
 * suspends until the reply event comes back with the expected data class, then casts event.data to
 * that class and returns one field of it.
 */
package com.obledex.app.game.impl.poolmatch

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent

class SessionManagerPoolMatchRepository(private val sessionManager: SessionManager):
    PoolMatchRepository {

    override suspend fun listPoolMatches(selectors: Collection<RemoteMatchApi.PoolMatchSelector>): List<PoolMatch> {
        val event: Event = sessionManager.invoke(
            Command(
                RemoteMatchApi.CommandName.GetPoolMatches.name,
                data = RemoteMatchApi.GetPoolMatchesData(selectors)
            ),
            false,
            RemoteMatchApi.PoolMatchesData::class
        )
        // The cast throws if the reply data is not PoolMatchesData, so the caller gets an
        // exception rather than an empty list.
        return TypedEvent(event, event.data as RemoteMatchApi.PoolMatchesData).data.poolMatches
    }

    override suspend fun joinPoolMatch(matchId: String, round: Int,
                                       chargeTicket: Boolean): Match {
        val event: Event = sessionManager.invoke(
            Command(
                RemoteMatchApi.CommandName.JoinPoolMatch.name,
                data = RemoteMatchApi.JoinPoolMatchData(matchId, round, chargeTicket)
            ),
            false,
            RemoteMatchApi.MatchCreatedData::class
        )
        // Same pattern as listing: the reply must carry MatchCreatedData, and its match is
        // returned.
        return TypedEvent(event, event.data as RemoteMatchApi.MatchCreatedData).data.match
    }

}
