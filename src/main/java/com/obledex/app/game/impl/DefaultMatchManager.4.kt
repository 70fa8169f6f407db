package com.obledex.app.game.impl

import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.CancellationException
import kotlin.reflect.KClass

public class DefaultMatchManager(
    private val sessionManager: SessionManager,
    private val logger: Logger
) : MatchManager {

    private val _events = MutableSharedFlow<MatchEvent>()
    /**
     * Replay of 1 gives late subscribers the latest active match.
     */
    private val activeMatchSubject = MutableSharedFlow<Match>(1)
    private val activeMatchMap = HashMap<String, Match>()
    private val matchMap = MatchMap()
    private val activeMatches = MutableStateFlow<List<Match>>(emptyList())

    private suspend fun killMatch(
        match: Match,
        nextMatch: Match? = null,
        description: String? = null
    ) {
        // A finished match is acknowledged, not quit.
        if (match.finished) {
            invokeAcknowledgeResult(match.key)
        } else {
            quitMatch(
                match = match.key,
                reason = RemoteMatchApi.QuitReason.BrokenMatch,
                nextMatchId = nextMatch?.matchId,
                description ?: "killing match due to revenge match already exists",
                force = true
            )
        }
    }

    private suspend fun removeMatch(key: MatchKey): Match? {
        val match = matchMap.remove(key)
        logger.info { "removeMatch: $key" }
        // The active entry changes only when it is the very key being removed; removing another
        // key of the same matchId leaves it alone.
        activeMatchMap[key.matchId]?.also { active ->
            if (active.key == key) {
                val nextMatch = nextMatch(active)
                if (nextMatch == null) {
                    logger.debug { "removeMatch: $key: removing active match" }
                    activeMatchMap.remove(key.matchId)
                } else {
                    logger.debug { "removeMatch: $key: emitting active match ${nextMatch.key}" }
                    // The old entry is dropped first, so if the next match shares the matchId, the
                    // put simply replaces it.
                    activeMatchMap.remove(key.matchId)
                    activeMatchMap[nextMatch.key.matchId] = nextMatch
                    activeMatchSubject.emit(nextMatch)
                }
                activeMatches.value = activeMatchMap.values.toList()
            }
        }
        // MatchRemoved is emitted only if the key was present in matchMap.
        if (match != null) {
            _events.emit(MatchEvent.MatchRemoved(match))
        }
        matches.value = matches.value.toMutableSet().also { it -= key }
        return match
    }

    /**
     * Lookup order is the next key in this match's sequence, then game 1 of nextMatchId, then any
     * match whose previous match id is this one.
     */
    private fun nextMatch(match: Match): Match? =
        matchMap[match.key.nextKey] ?: match.nextMatchId?.let {
            matchMap.get(MatchKey(it, 1))
        } ?: matchMap.firstMatchByPreviousMatchId(match.key.matchId)

    // Fetches the current actor's matches; failures other than cancellation are only logged.
    private suspend fun updateMatches() {
        val typedEvent = try {
            val event: Event = sessionManager.invoke(
                Command(
                    "GetMatches",
                    data = RemoteMatchApi.GetMatchesData(
                        listOf(RemoteMatchApi.MatchesForActorSelector(false))
                    )
                ),
                false,
                arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class)
            )
            // A wrong data type throws here and is logged below.
            TypedEvent(event, event.data as RemoteMatchApi.MatchesData)
        } catch (e: Throwable) {
            // Cancellation returns without logging an error.
            if (e is CancellationException) {
                return
            }
            logger.error(e) { "unable to update matches" }
            return
        }
        onMatchesUpdated(typedEvent.data)
    }
}
