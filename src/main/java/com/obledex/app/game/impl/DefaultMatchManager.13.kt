package com.obledex.app.game.impl

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlin.reflect.KClass

class DefaultMatchManager(private val sessionManager: SessionManager, private val logger: Logger) : MatchManager {
    private val mutex: Mutex = Mutex()
    private val matchMap: MatchMap = MatchMap()
    private val activeMatchMap: HashMap<String, Match> = hashMapOf()
    private val matchContextMap: HashMap<MatchKey, DefaultMatchContext> = hashMapOf()

    /**
     * Reconciles one match with the server. A missing match, or a failed lookup, drops it locally;
     * otherwise its move and result are acknowledged.
     */
    private suspend fun surrenderedChallengeBeforeAnyCommitted(key: MatchKey) {
        val selectors = listOf(RemoteMatchApi.MatchByIdSelector(key.matchId, key.round))
        val command = Command("GetMatches", data = RemoteMatchApi.GetMatchesData(selectors))
        val match = try {
            val event = sessionManager.invoke(command, false, arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class))
            TypedEvent(event, event.data as RemoteMatchApi.MatchesData).data.matches.firstOrNull()
        } catch (e: Throwable) {
            // A failed lookup is treated as a missing match; cancellation is not logged.
            if (e !is CancellationException) {
                logger.error(e) { "unable to get match" }
            }
            null
        }
        if (match == null) {
            removeMatch(key)
        } else {
            val acknowledgement = match.createAcknowledgement()
            acknowledgeMove(match.key, acknowledgement, false)
            acknowledgeResult(match)
        }
    }
    override suspend fun listMatches(activeOnly: Boolean): List<Match> = mutex.withLock {
            if (activeOnly)
                // toList copies the values under the lock, so callers get a snapshot that later
                // map changes do not alter.
                activeMatchMap.values.toList()
            else
                matchMap.getMatches()
        }

    override suspend fun loadMatchesWithMoves(keys: Collection<MatchKey>): List<Match> {
        // Duplicate keys are collapsed so each match is requested once. An empty collection still
        // sends a request with no selectors.
        val selectors = keys.distinct().map { RemoteMatchApi.MatchByIdSelector(it.matchId, it.round) }
        val command = Command("GetMatches", data = RemoteMatchApi.GetMatchesData(selectors))
        val event = sessionManager.invoke(command, false, arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class))
        // The cast throws ClassCastException if the reply carries a different payload.
        return TypedEvent(event, event.data as RemoteMatchApi.MatchesData).data.matches
    }

    override suspend fun loadMatch(key: MatchKey, forceReload: Boolean): AbstractMatchContext? {
        return loadMatch(key, forceReload, null)
    }

    private suspend fun loadMatch(key: MatchKey, forceReload: Boolean, callback: (suspend (AbstractMatchContext) -> Unit)? = null): AbstractMatchContext? {
        // The lock covers only the cache lookup and is released before the network call, so two
        // concurrent loads of an uncached key can both fetch and both create a context.
        if (!forceReload) {
            mutex.withLock {
                // Reuse a cached context unless it has been disposed
                matchContextMap[key]?.takeIf { !it.isDisposed }?.let { return it }
            }
        }
        val selectors = listOf(RemoteMatchApi.MatchByIdSelector(key.matchId, key.round))
        val command = Command("GetMatches", data = RemoteMatchApi.GetMatchesData(selectors))
        if (forceReload)
        {
            logger.info { "loadMatch(forced reload): $key; command=$command" }
        }
        val event = sessionManager.invoke(command, false, arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class))
        val match = TypedEvent(event, event.data as RemoteMatchApi.MatchesData).data.matches.firstOrNull()
        // Returns null when the server sends no match for the key. The context is created under
        // the requested key, not under match.key.
        return match?.let { createMatchContext(it, key, forceReload, callback) }
    }

}
