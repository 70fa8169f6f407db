package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.getKey
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultMatchManager(
    private val logger: Logger,
    private val actorManager: ActorManager
): MatchManager {
    private val mutex = Mutex()
    private val matchMap = MatchMap()
    val matches = MutableStateFlow(emptySet<MatchKey>())

    private suspend fun onMatchUpdated(match: Match) {
        val loggedInUserId = actorManager.actorUser().userId
        val matchKey = match.getKey()

        logger.info {
            "onMatchUpdated: ${match.gameId}[$matchKey], previousMatchId=${match.previousMatchId}, nextMatchId=${match.nextMatchId}"
        }

        // Serializes map and flow changes across notifications.
        mutex.withLock {
            // Only tracked matches are merged here; this path never adds a new one.
            if (matchKey in matchMap) {
                var updatedMatch = update(matchMap[matchKey], match)
                if (updatedMatch != null) {
                    putMatch(match.getKey(), updatedMatch, loggedInUserId)
                }

                // if the match isn't in our list of matches yet then ensure it's there
                if (matchKey in matchMap) {
                    if (matches.value?.contains(matchKey) != true) {
                        matches.value = (matches.value ?: emptySet()) + matchKey
                    }
                }
            }
            // The context hears of every update, tracked or not.
            invokeInMatchContext(matchKey) { context -> context.onMatchUpdated(match) }
        }
    }

    private suspend fun onMoveProcessed(data: RemoteMatchApi.MoveProcessedData) {
        val matchKey = data.match.getKey()
        val loggedInUserId = actorManager.actorUser().userId

        mutex.withLock {
            // An untracked match is merged with itself, so the context still receives an updated
            // match.
            val oldMatch = matchMap[matchKey] ?: data.match
            val updatedMatch = update(oldMatch, data.match)

            // let the context of this match, if any, handle the processed move
            invokeInMatchContext(matchKey) { context -> context.onMoveProcessed(updatedMatch, data) }

            // if we got notified that the next match has already started
            if (data.match.finished && data.match.nextMatchId != null) {
                logger.info { "onMoveProcessed: ${data.match} ack'ing result due to next match" }
                // Acknowledge only when this call removed the match, so a repeated notification
                // acknowledges once; returning also keeps it from being stored again.
                val removedMatch = removeMatch(matchKey)
                if (removedMatch != null) {
                    invokeAcknowledgeResult(data.match.getKey())
                }
                return
            }

            // A tracked match is always stored; an untracked one only if unfinished or with unseen
            // moves, so a finished, fully seen match is not re-added.
            val unseen = updatedMatch != null && (matchKey in matchMap || (!updatedMatch.finished || updatedMatch.hasUnseenMoves))
            if (unseen) {
                logger.info { "onMoveProcessed: ${data.match}, moves=${data.moves?.joinToString(",\n")} -> $updatedMatch" }
                putMatch(matchKey, updatedMatch!!, loggedInUserId)
            } else {
                logger.warn { "onMoveProcessed(skipped): ${data.match}, moves=${data.moves?.joinToString(",\n")} -> $oldMatch" }
            }
        }
    }
}
