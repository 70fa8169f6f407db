/*
 * Keeps a map from each opponent's PlayerId to a PlayerConnection and publishes it as bloc state,
 * recomputing entries from online status, active matches and per-match game updates. Work arrives
 * as events: a Tick every 15 s under the application lifecycle, one CheckLevelChanges per
 * online-status emission, and Update or Reset queued by the public methods. Each handler reads the
 * current Accounting state, builds new connection values and emits a copied state. While the state
 * is still Loading every handler returns without emitting, and NPC players always count as online.
 */
package com.obledex.app.game.playerconnection

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.launchWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.bloc.Transition
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.isOnline
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.toMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class PlayerConnectionsManager(
    private val actorManager: ActorManager,
    private val matchManager: MatchManager,
    private val onlineStatusManager: OnlineStatusManager,
    private val applicationLifecycle: ApplicationLifecycle,
) : AnyBloc<PlayerConnectionsState>(PlayerConnectionsState.Loading) {

    private val logger: Logger = EloLogger()

    init {
        start()
    }

    override fun onStart() {
        // Queues a Tick every 15000 ms, up to Int.MAX_VALUE times, inside the launch tied to
        // applicationLifecycle.
        coroutineScope.launchWhenResumed(applicationLifecycle) {
            repeat(Int.MAX_VALUE) {
                delay(15000 /* 15s */)
                add(PlayerConnectionsEvent.Tick)
            }
        }
        coroutineScope.launch {
            // Switches from Loading to an empty Accounting map before collecting, so the first
            // CheckLevelChanges is not dropped by the Accounting guard.
            updateState { PlayerConnectionsState.Accounting(emptyMap()) }
            onlineStatusManager.onlineStatus
                .collect {
                    add(PlayerConnectionsEvent.CheckLevelChanges(it))
                }
        }
    }

    @Suppress("MoveVariableDeclarationIntoWhen")
    override suspend fun onTransition(transition: Transition<Any, PlayerConnectionsState>) {
        logger.debug { "onTransition: ${transition.event.javaClass.simpleName} ${transition.nextState}" }
    }

    override fun mapEventToState(event: Any): Flow<PlayerConnectionsState> {
        return when (event) {
            is PlayerConnectionsEvent.Update -> flow {
                // Ignored until the state is Accounting, and for opponents with no PlayerId.
                val currentState = currentState as? PlayerConnectionsState.Accounting ?: return@flow
                val opponentPlayerId = event.player.getPlayerId() ?: return@flow
                val actorUserId = actorManager.actorUser().userId

                var connection = currentState.connections[opponentPlayerId]
                // On first sight the connection is seeded from the current online-status snapshot;
                // this path can emit two states, both copied from the same currentState, so the
                // second replaces the first's entry.
                if (connection == null) {
                    val isOnline =
                        when (opponentPlayerId) {
                            is PlayerId.User ->
                                onlineStatusManager.onlineStatus.value[opponentPlayerId.userId] is OnlineStatus.Online

                            is PlayerId.NPC -> true
                        }
                    connection = PlayerConnection(opponentPlayerId).also {
                        emit(currentState.copy(connections = currentState.connections + (opponentPlayerId to it)))
                    }
                    connection.checkLevelChange(isOnline)?.let {
                        connection = it
                        emit(currentState.copy(connections = currentState.connections + (opponentPlayerId to it)))
                    }
                }

                // A null result from update means nothing changed, and no further state is emitted
                // for this event.
                val updatedConnection = connection?.update(actorUserId, event.match, event.gameInfo)

                if (updatedConnection == null) {
                    logger.debug {
                        "onUpdate: userId=$opponentPlayerId, " +
                                "waitingForBE=${event.match.waitingForBackendMove} -> no update"
                    }
                    return@flow
                }

                logger.debug {
                    "onUpdate: userId=$opponentPlayerId, waitingForBE=${event.match.waitingForBackendMove}: " +
                            "$connection -> $updatedConnection"
                }

                // Builds on the snapshot taken at the start of the handler, so this entry
                // overwrites any emitted above.
                emit(
                    currentState.copy(
                        connections = currentState.connections + (opponentPlayerId to updatedConnection)
                    )
                )
            }
            is PlayerConnectionsEvent.Tick -> flow {
                val currentState = currentState as? PlayerConnectionsState.Accounting ?: return@flow

                // checkLevelChange yields null when a connection is unchanged; mapNotNull drops
                // those, so updatedConnections holds only changed entries keyed by playerId.
                val updatedConnections = currentState.connections.values.mapNotNull { connection ->
                    val playerId = connection.playerId
                    val isOnline =
                        when (playerId) {
                            is PlayerId.User -> onlineStatusManager.isOnline(playerId.userId)
                            is PlayerId.NPC -> true
                        }
                    connection.checkLevelChange(isOnline)
                }.toMap { it.playerId }

                // With nothing changed, state is only emitted if pruning invalid connections
                // removed at least one entry.
                if (updatedConnections.isEmpty()) {
                    val filteredConnections = currentState
                        .connections
                        .filterValues { it.isValid() }

                    if (filteredConnections.size == currentState.connections.size) {
                        return@flow
                    }

                    emit(currentState.copy(connections = filteredConnections))
                    return@flow
                }

                // Example: with {A, B} where A changed to A' and B is invalid, the merged map {A',
                // B} is filtered to {A'}.
                val newConnections = HashMap(currentState.connections)
                    .also {
                        it.putAll(updatedConnections)
                    }
                    .filterValues { it.isValid() }

                emit(currentState.copy(connections = newConnections))
            }
            is PlayerConnectionsEvent.CheckLevelChanges -> flow {
                val currentState = currentState as? PlayerConnectionsState.Accounting ?: return@flow
                val actorUserId = actorManager.userId ?: return@flow

                // Union of already tracked players and every user in the status map; a user in
                // both appears once because the keys form a set.
                val playerIds = currentState.connections.keys +
                        event.onlineStatus.keys.map { PlayerId.User(it) }

                val updatedConnections = playerIds
                    .mapNotNull { playerId ->
                        val isOnline = when (playerId) {
                            is PlayerId.User -> event.onlineStatus[playerId.userId] is OnlineStatus.Online
                            is PlayerId.NPC -> true
                        }
                        // Players with no existing connection and no qualifying match are left
                        // out, and the result replaces the whole map, so this state is emitted
                        // even if nothing changed.
                        getOrCreateConnection(actorUserId, playerId, isOnline, currentState)
                            ?.let { connection ->
                                connection.checkLevelChange(isOnline)
                                    ?: connection
                            }
                            ?.let { connection -> playerId to connection }
                    }
                    .toMap()

                emit(
                    currentState.copy(
                        connections = updatedConnections
                    )
                )
            }
            is PlayerConnectionsEvent.Reset -> flow {
                val currentState = currentState as? PlayerConnectionsState.Accounting ?: return@flow
                // Clears all connections but stays in Accounting, so later events are still
                // handled.
                emit(currentState.copy(connections = mapOf()))
            }
            else -> return emptyFlow()
        }
    }

    /**
     * Checked in order: an existing connection is returned as is, an offline player gets null,
     * otherwise a new connection is made only if some active match has this player as the actor's
     * first opponent.
     */
    private fun getOrCreateConnection(
        actorUserId: String,
        playerId: PlayerId,
        isUserOnline: Boolean,
        currentState: PlayerConnectionsState.Accounting,
    ): PlayerConnection? {
        val connection = currentState.connections[playerId]
        if (connection != null) {
            return connection
        }
        if (!isUserOnline) {
            return null
        }
        // Scans the current activeMatches value and returns on the first match whose first
        // opponent has this PlayerId.
        matchManager.activeMatches.value.forEach { match ->
            if (match.firstOpponent(actorUserId)?.getPlayerId() == playerId) {
                return PlayerConnection(playerId)
            }
        }
        return null
    }

    /**
     * Does nothing when there is no actor user id or the match has no first opponent; otherwise
     * the Update event is queued and handled asynchronously by mapEventToState.
     */
    fun update(
        match: Match,
        gameInfo: GameInfoData
    ) {
        logger.debug { "update: match=${match.key}" }
        val actorUserId = actorManager.userId ?: return
        val opponent = match.firstOpponent(actorUserId) ?: return
        add(PlayerConnectionsEvent.Update(opponent, match, gameInfo))
    }

    /**
     * Queues a Reset, which empties the map only once the state is Accounting.
     */
    fun reset() = add(PlayerConnectionsEvent.Reset)

}
