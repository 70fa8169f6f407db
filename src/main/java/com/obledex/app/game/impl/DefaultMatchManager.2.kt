package com.obledex.app.game.impl

import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultMatchManager(
    private val sessionManager: SessionManager,
    private val logger: Logger
) : MatchManager {

    /** Serializes handling of accepted matches */
    private val mutex = Mutex()

    /** Commands sent by client. Store them to not reacting to event loop on those events */
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()

    private val events: Flow<MatchEvent> = MutableSharedFlow()

    //-----------------------------------------------------------------------
    // Event handlers
    //-----------------------------------------------------------------------

    /**
     * Collects session events, skips those caused by own pending commands
     * and routes the rest to the matching handler.
     */
    private suspend fun observeEvents() {
        logger.info { "observeEvents" }

        // Only these five data types reach the handlers below; every other session event is
        // dropped here.
        sessionManager.events
            .filter { event ->
                event.data is RemoteMatchApi.MatchCreatedData ||
                    event.data is RemoteMatchApi.MatchUpdatedData ||
                    event.data is RemoteMatchApi.MoveProcessedData ||
                    event.data is RemoteMatchApi.MatchDeletedData ||
                    event.data is RemoteMatchApi.MatchAcceptedData
            }
            .onEach { event ->
                if (pendingCommands.remove(event.commandReference ?: "") != null) {
                    logger.debug {
                        "onEvent: skipping ${event.javaClass.simpleName}[${event.commandReference}]"
                    }
                    // remove() consumes the entry, so a command suppresses only the first event
                    // carrying its reference. Returning ends this event only; collection goes on.
                    return@onEach
                }

                when (val eventData = event.data) {
                    is RemoteMatchApi.MatchCreatedData -> onMatchCreated(eventData.match)
                    is RemoteMatchApi.MatchUpdatedData -> onMatchUpdated(eventData.match)
                    is RemoteMatchApi.MoveProcessedData -> onMoveProcessed(eventData)
                    is RemoteMatchApi.MatchDeletedData -> onMatchDeleted(eventData)
                    is RemoteMatchApi.MatchAcceptedData -> mutex.withLock {
                        // The key pairs match id with round, so each round is handled in its own
                        // context. Holding the mutex keeps accepted handling from interleaving
                        // with other sections using it.
                        MatchKey(eventData.matchId, eventData.round)
                            .also { key ->
                                invokeInMatchContext(key) { context ->
                                    context.onMatchAccepted()
                                }
                            }
                    }
                }
            }
            .collect()

        // Reached only once the session event flow completes, since collect() suspends until then.
        logger.debug { "observeEvents -> finished" }
    }

}
