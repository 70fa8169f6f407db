/*
 * Holds the live state of one match, identified by id and round, and applies game SDK messages
 * (ready, move, acknowledgement, log) to it. Every state change runs through updateMatch, which
 * transforms the current match under a mutex and publishes the new value through the subclass's
 * emitMatch. Subclasses supply the match and error flows and the backend-facing steps,
 * processMove, acknowledgeMove and performAcknowledgeResult, which run after the local update.
 * Acknowledging the result fills the result Single, and both acknowledgeResult overloads return
 * early once it has a value. Recent log events are kept in a small buffer and passed to an
 * optional handler.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.isFinished
import com.obledex.app.core.business.game.model.merge
import com.obledex.app.core.business.game.model.mergeOutgoingPlayers
import com.obledex.app.core.business.game.sdkbridge.AcknowledgeData
import com.obledex.app.core.business.game.sdkbridge.GameReadyData
import com.obledex.app.core.business.game.sdkbridge.MessageLog
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.rx.Single
import com.obledex.app.core.utils.CompositeDisposable

import java.util.LinkedList

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class AbstractMatchContext(
    final override val matchId: String,
    val round: Int,
    val challengeId: String?,
    override val gamePackage: GamePackage,
    private val messageLogHandler: SdkMessageLogHandler? = null,
) : MatchContext {

    abstract val logger: Logger
    /**
     * Serializes updateMatch, so concurrent SDK callbacks each transform the match produced by the
     * previous one. A kotlinx Mutex is not reentrant, so a block passed to updateMatch must not
     * call updateMatch again.
     */
    protected val mutex = Mutex()
    override val key = MatchKey(matchId, round)
    /**
     * Changes only when updateMatch is called with updateLoadstamp = true. None of the callers in
     * this class pass that flag.
     */
    override val loadstamp = MutableStateFlow(0)
    val marker = Marker(id)

    /**
     * Its disposed state backs isDisposed. Once it is disposed, updateMatch stops applying
     * changes.
     */
    protected val disposable = CompositeDisposable()

    abstract override val error: StateFlow<Throwable?>
    abstract override val match: StateFlow<Match>
    val matchAccepted = Single<Boolean>()
    override val nextMatch = MutableStateFlow<Match?>(null)
    /**
     * Holds the final acknowledged match. A non-null value makes isResultAcknowledged true.
     */
    val result = Single<Match>()

    val logEvents = LogEvents()

    override fun attach(context: GameContext) {
        super.attach(context)
    }

    override fun detach(context: GameContext) {
        super.detach(context)
    }

    override val gameId: String get() = super.gameId
    open override val gameVersion: String get() = super.gameVersion
    override val currentMatch: Match get() = match.value
    val isResultAcknowledged: Boolean get() = result.value != null

    protected abstract fun emitMatch(match: Match)

    abstract fun onError(error: Throwable)

    protected suspend fun updateMatch(
        updateLoadstamp: Boolean = false,
        block: suspend (Match) -> Match?
    ): Match? {
        // A disposed context ignores updates without running the block, and callers get null.
        if (isDisposed) return null
        return mutex.withLock {
            val match = block(match.value)
            // When the block returns null, nothing is emitted and the loadstamp is untouched.
            // Callers such as makeMove also stop there. Because withLock is inline, this return
            // leaves updateMatch and still releases the lock.
            if (match == null) return null
            emitMatch(match)
            // The loadstamp starts at 0, so the first bump sets it to 1.
            if (updateLoadstamp) loadstamp.value = loadstamp.value + 1
            return match
        }
    }

    /**
     * Takes processedMatch as the new base but keeps the local move list, appending processed
     * moves whose (index, playerIndex) pair is not yet present. For example, existing moves
     * (0,p0),(1,p1) plus processed moves (1,p1),(2,p0) give (0,p0),(1,p1),(2,p0).
     */
    open suspend fun onMoveProcessed(processedMatch: Match, processedMoves: List<Move>?) {
        updateMatch { match ->
            val existingMoves = match.moves ?: emptyList()
            val newMoves = processedMoves?.filterNot { newMove ->
                existingMoves.any { existingMove ->
                    existingMove.index == newMove.index && existingMove.playerIndex == newMove.playerIndex
                }
            } ?: emptyList()
            logger.debug(marker = marker) { "onMoveProcessed: match=$processedMatch; newMoves=${newMoves.joinToString()}" }
            val moves = existingMoves + newMoves
            processedMatch.copy(
                moves = moves,
                acknowledgement = match.acknowledgement.merge(
                    processedMatch.acknowledgement,
                )
            )
        }
    }

    /**
     * Only the first call logs, disposes and completes logEvents, so repeated calls are harmless.
     */
    override fun dispose() {
        if (!disposable.isDisposed) {
            logger.debug(marker = marker) { "dispose" }
            disposable.dispose()
            logEvents.onComplete()
        }
    }

    override val isDisposed: Boolean
        get() = disposable.isDisposed

    suspend fun matchReady(data: GameReadyData) {
        logger.debug(marker = marker) { "matchReady: moves=${data.gameInfo.backendMoves.joinToString()}" }
        // Players are replaced with the merged list and backend moves are appended without
        // duplicates. No acknowledgement is passed, and the finished flag is kept.
        updateMatch { match ->
            match.update(
                players = match.players.mergeOutgoingPlayers(data.gameInfo.players),
                moves = data.gameInfo.backendMoves,
                waitingForBackendMove = data.gameInfo.waitingForBackendMove,
            )
        }
    }

    suspend fun makeMove(moveOut: MoveOutData) {
        // The local match is updated first. processMove then runs outside the lock with the
        // updated match, and it is skipped when updateMatch returns null.
        val match = updateMatch { match ->
            logger.debug(marker = marker) { "makeMove: ${moveOut.move}, expectedMoveCount=${moveOut.gameInfo.expectedMoveCount}, waitingForBackendMove=${moveOut.gameInfo.waitingForBackendMove}, ${moveOut.gameInfo.players.joinToString()}" }
            match.update(
                players = match.players.mergeOutgoingPlayers(moveOut.gameInfo.players),
                moves = listOf(moveOut.move),
                expectedMoveCount = moveOut.gameInfo.expectedMoveCount,
                acknowledgement = moveOut.acknowledge,
                isFinished = match.finished,
                waitingForBackendMove = moveOut.gameInfo.waitingForBackendMove,
            )
        } ?: return
        processMove(match, moveOut)
    }

    abstract fun processMove(match: Match, moveOut: MoveOutData)

    suspend fun acknowledgeMove(data: AcknowledgeData) {
        // The local update happens first. The abstract overload is then called with the updated
        // match's key, outside the lock.
        val match = updateMatch { match ->
            data.gameInfo.waitingForBackendMove.let { waitingForBackendMove ->
                logger.debug(marker = marker) { "acknowledgeMove: ${data.acknowledge}, waitingForBackendMove=$waitingForBackendMove" }
                match.update(
                    players = match.players.mergeOutgoingPlayers(data.gameInfo.players),
                    acknowledgement = data.acknowledge,
                    waitingForBackendMove = waitingForBackendMove,
                )
            }
        } ?: return
        acknowledgeMove(match.key, data.acknowledge)
    }

    abstract suspend fun acknowledgeMove(
        match: MatchKey,
        acknowledge: Acknowledgement?,
    )

    override suspend fun reload(): MatchContext {
        // Reloading keeps this same instance.
        return this
    }

    override suspend fun acknowledgeResult(force: Boolean) {
        if (result.value != null) {
            logger.debug(marker = marker) { "acknowledgeResult -> skipping; already has result" }
            return
        }
        logger.debug(marker = marker) { "acknowledgeResult: force=$force" }
        // StateFlow replays its current value, so with force the first value is taken at once.
        // Without force this suspends until a finished match is emitted. If the flow fails, the
        // error is logged and the current match is used, but only when it is finished or force is
        // set; otherwise no result is stored.
        val match = this.match
            .filter { it.isFinished() || force }
            .catch { logger.error(it, marker = marker) { "acknowledgeResult: unable to ack" } }
            .firstOrNull() ?: this.currentMatch.takeIf { it.isFinished() || force }
            ?: return
        val acknowledgement = performAcknowledgeResult(match)
        // A returned acknowledgement replaces the match's acknowledgement (no merge) and is
        // emitted directly, outside updateMatch and its mutex.
        val updatedMatch = if (acknowledgement != null) {
            match.copy(acknowledgement = acknowledgement).also { emitMatch(it) }
        } else match
        result.value = updatedMatch
    }

    abstract suspend fun performAcknowledgeResult(match: Match): Acknowledgement?

    suspend fun acknowledgeResult(result: Match) {
        if (this.result.value != null) {
            logger.debug(marker = marker) { "acknowledgeResult -> skipping; already has result" }
            return
        }
        // An unfinished result waits up to 20 seconds for the match flow to report finished. On
        // timeout the given result is used as it is.
        val match = if (!result.finished) {
            logger.debug(marker = marker) { "acknowledgeResult: result=$result; waiting for finished" }
            withTimeoutOrNull(20.seconds) {
                match.first { it.finished }
            } ?: result
        } else result
        logger.debug(marker = marker) { "acknowledgeResult: result=$result" }
        val acknowledgement = performAcknowledgeResult(match)
        // As in the forced overload, a returned acknowledgement replaces the existing one and is
        // emitted before the result is stored.
        val updatedResult = if (acknowledgement != null) {
            match.copy(acknowledgement = acknowledgement).also { emitMatch(it) }
        } else match
        this.result.value = updatedResult
    }

    // Appends only the moves that are not already present (same index and player index).
    private fun Match.update(
        players: List<Player> = this.players,
        moves: List<Move> = emptyList(),
        expectedMoveCount: Int = moveCount,
        acknowledgement: Acknowledgement? = null,
        isFinished: Boolean = this.finished,
        waitingForBackendMove: Boolean = this.waitingForBackendMove,
    ): Match {
        // Moves that are absent count as empty, so the first update starts the list.
        val existingMoves = this.moves ?: emptyList()
        val newMoves = moves.filterNot { newMove ->
            existingMoves.any { existingMove ->
                existingMove.index == newMove.index && existingMove.playerIndex == newMove.playerIndex
            }
        }
        // Unlike moves, the acknowledgement is merged with the existing one rather than replaced.
        val acknowledgement = this.acknowledgement.merge(acknowledgement)
        return copy(
            finished = isFinished || finished,
            players = players,
            moves = existingMoves + newMoves,
            moveCount = expectedMoveCount,
            acknowledgement = acknowledgement,
            waitingForBackendMove = waitingForBackendMove,
        )
    }

    /**
     * The string form is just the id.
     */
    override fun toString(): String = id
    override fun hashCode(): Int = super.hashCode()
    /**
     * Equality is identity, so two contexts with the same key are never equal. hashCode comes from
     * Any, which is identity-based and matches this.
     */
    override fun equals(other: Any?): Boolean = other === this

    suspend fun onLogEvent(event: MessageLog) {
        // The event is buffered first, then forwarded with the current match to the handler, if
        // one was given.
        logEvents.onNext(event)
        messageLogHandler?.invoke(currentMatch, event)
    }

    // Keeps only the latest maxSize log events.
    class LogEvents(
        private val maxSize: Int = 10,
    ) {

        /**
         * A linked list, so dropping the oldest event from the front stays cheap.
         */
        private val events: MutableList<MessageLog> = LinkedList<MessageLog>()
        private val mutex = kotlinx.coroutines.sync.Mutex()

        internal suspend fun onNext(event: MessageLog) {
            mutex.withLock {
                // Evicts until there is room for one more before adding. With maxSize 10 and 10
                // events held, one oldest is removed and the count stays at 10. This assumes
                // maxSize is at least 1.
                while (events.size > maxSize - 1) {
                    events.removeAt(0)
                }
                events.add(event)
            }
        }

        suspend fun values(): List<MessageLog> {
            // Returns a copy taken under the lock, so later events do not change the list the
            // caller holds.
            return mutex.withLock { events.toList() }
        }

        fun onComplete() {
        }
    }
}
