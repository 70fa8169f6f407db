package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultMatchManager(
    private val matchMap: MatchMap,
    private val actorManager: ActorManager,
    private val logger: Logger
) : MatchManager {

    /**
     * With no replay or buffer, emit suspends until every current subscriber has taken the event,
     * and events sent while nobody collects are lost.
     */
    private val _events = MutableSharedFlow<MatchEvent>()
    private val matches = MutableStateFlow(emptySet<MatchKey>())
    private val mutex = Mutex()
    
    private suspend fun onMatchesUpdated(data: RemoteMatchApi.MatchesData) {
        // Candidates are applied in matchId then round order, so the same batch always updates the
        // map in the same sequence.
        val sortedMatches = data.matches.sortedWith(compareBy({ it.matchId }, { it.round }))
        logger.info {
            "onMatchesUpdated(size=${sortedMatches.size}): ${
                sortedMatches.joinToString { """${it.gameId}[${it.key}]""" }
            }"
        }

        val actorUserId = actorManager.actorUser().userId

        // The snapshot of all matches is taken while still holding the lock.
        val theMatches = mutex.withLock {
            sortedMatches.forEach { candidate ->
                val matchKey = candidate.key
                val currentMatch = matchMap[matchKey]
                val nextMatch = update(currentMatch, candidate)
                // A null from update means the candidate brings no change, so nothing is stored
                // and no match context runs.
                if (nextMatch != null) {
                    putMatch(matchKey, nextMatch, actorUserId)
                    invokeInMatchContext(matchKey) { ctx ->
                        matchUpdateBlock(nextMatch)(ctx)
                    }
                } else {
                    logger.debug { "onMatchesUpdated: skipping $matchKey" }
                }
            }

            // The key set is rebuilt from the whole map, so matches missing from this batch stay
            // listed.
            matches.value = matchMap.keys.toSet()
            matchMap.matches
        }

        // Emitting after the lock is released keeps slow collectors from blocking other match
        // updates.
        _events.emit(MatchEvent.MatchesUpdated(theMatches))
    }

    private suspend fun onMatchCreated(match: Match) {
        val matchKey = match.key
        val actorUserId = actorManager.actorUser().userId
        logger.info { "onMatchCreated: ${match.gameId}[$matchKey], previousMatchId=${match.previousMatchId}, nextMatchId=${match.nextMatchId}" }

        mutex.withLock {
            val currentMatch = matchMap[matchKey]
            val nextMatch = update(currentMatch, match)
            if (nextMatch != null) {
                putMatch(matchKey, nextMatch, actorUserId)
            }

            matches.value = matches.value.orEmpty() + matchKey
        }

        // The event carries the incoming match, not the merged result of update.
        _events.emit(MatchEvent.MatchCreated(match))
    }

}
