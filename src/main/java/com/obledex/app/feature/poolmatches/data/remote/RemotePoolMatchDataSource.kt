/*
 * Sends pool match requests over the session: each call issues one named Command through the
 * session manager along with the payload class expected in reply, then casts the reply data to
 * that class and returns the unwrapped list or match.
 */
package com.obledex.app.feature.poolmatches.data.remote

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.feature.poolmatches.data.PoolMatchDataSource

class RemotePoolMatchDataSource(
    private val sessionManager: SessionManager
) : PoolMatchDataSource {

    override suspend fun listPoolMatches(
        selectors: Collection<RemoteMatchApi.PoolMatchSelector>
    ): List<PoolMatch> {
        val event = sessionManager(
            Command("GetPoolMatches", data = RemoteMatchApi.GetPoolMatchesData(selectors)),
            false,
            RemoteMatchApi.PoolMatchesData::class
        )
        // The cast throws ClassCastException if the reply carries data of another type, so it must
        // name the same class as the argument passed above.
        val data = TypedEvent(event, event.data as RemoteMatchApi.PoolMatchesData).data.poolMatches

        return data
    }

    override suspend fun joinPoolMatch(matchId: String, round: Int, jewelPrice: Int?): Match {
        val event = sessionManager(
            Command("JoinPoolMatch", data = RemoteMatchApi.JoinPoolMatchData(matchId, round, jewelPrice)),
            false,
            RemoteMatchApi.MatchCreatedData::class
        )
        // Same pairing applies here: MatchCreatedData must match the class argument.
        val data = TypedEvent(event, event.data as RemoteMatchApi.MatchCreatedData).data.match

        return data
    }
}
