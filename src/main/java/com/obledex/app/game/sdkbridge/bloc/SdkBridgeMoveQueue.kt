/*
 * Serializes move traffic between a match and an SDK bridge through one event flow read by a
 * single coroutine, so replay requests, incoming moves and acknowledgements are handled one at a
 * time in arrival order. init must run first: it starts that collector in the caller's scope and
 * records the existing moves, both as a global send position and as per-player counts.
 * sendMoveEvents then replays only moves past that position, skipping those a player's count
 * already covers. Incoming moves raise the same counts before being applied to the match context.
 */
package com.obledex.app.game.sdkbridge.bloc

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.sdkbridge.AcknowledgeData
import com.obledex.app.core.business.game.sdkbridge.GameInfoData
import com.obledex.app.core.business.game.sdkbridge.MessageLog
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.game.sdkbridge.SdkContext
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SdkBridgeMoveQueue(
    private val marker: Marker,
    val matchContext: AbstractMatchContext,
    private val onSendMoves: (suspend (match: Match, gameInfo: GameInfoData?) -> Boolean)? = null
): Disposable {
    /**
     * All three entry kinds share this flow, so the handlers below never run concurrently with
     * each other; onMoveOut and onAcknowledgeMove use tryEmit and report to matchContext.onError
     * when the flow refuses an entry.
     */
    private val queue: MutableSharedFlow<MoveQueueEntry> = EventChannel()
    private val logger: Logger = EloLogger(LogLevel.Debug)
    /**
     * Per-player count of moves already accounted for, seeded in init and raised by both replayed
     * and incoming moves.
     */
    private val playerMoveCountMap = PlayerMoveCountMap() // players maybe out of sync
    /**
     * Moves at positions below this value are never replayed by onMoveEvents.
     */
    private var moveIndex = 0 // index to send the moves
    private var job: Job? = null

    fun init(coroutineScope: CoroutineScope, match: Match): List<Move> {
        // Cancelling the previous collector keeps a repeated init from leaving two coroutines
        // consuming the same flow.
        job?.cancel()
        logger.debug(marker = marker) { "init: moves.size=${match.moves?.size}" }
        job = coroutineScope.launch {
            queue.onEach { event ->
                when (event) {
                    is MoveQueueEntry.MoveEvents -> onMoveEvents(event.match, gameInfo = event.gameInfo, callback = event.callback)
                    is MoveQueueEntry.MoveOut -> handleMoveOut(event.moveOut)
                    is MoveQueueEntry.AcknowledgeMove -> handleAcknowledgeMove(event.acknowledgeData)
                }
            }.collect()
        }
        val moves = match.moves ?: listOf()
        // Example: a match with 4 moves sets this to 4, so only a fifth or later move of a later
        // match snapshot is considered for replay.
        moveIndex = moves.size // start processing at the end of all existing player moves
        playerMoveCountMap.init(moves)
        return moves
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    suspend fun sendMoveEvents(
        match: Match,
        gameInfo: GameInfoData,
        callback: (suspend (move: Move) -> Unit)? = null
    ) {
        logger.debug(marker = marker) { "sendMoveEvents: to queue" }
        queue.emit(MoveQueueEntry.MoveEvents(match, gameInfo, callback))
    }

    private suspend fun onMoveEvents(
        match: Match,
        gameInfo: GameInfoData?,
        callback: (suspend (move: Move) -> Unit)? = null
    ) {
        // A false result drops the batch without advancing moveIndex, so the same moves are
        // reconsidered on the next sendMoveEvents.
        if (onSendMoves != null) {
            val sendMoves = onSendMoves.invoke(match, gameInfo)
            if (!sendMoves) {
                logger.debug(marker = marker) { "sendMoveEvents: blocked by onSendMoves" }
                return
            }
        }
        val moves = match.moves ?: listOf()
        if (moveIndex >= moves.size) {
            logger.debug(marker = marker) { "sendMoveEvents: moveIndex $moveIndex >= moves.size ${moves.size}" }
            return
        }

        val updatedMoveCountMap = PlayerMoveCountMap(match)
        logger.debug(marker = marker) { "sendMoveEvents: ${moves.size - moveIndex} of ${moves.size} moves pending" }
        while (moveIndex < moves.size) {
            val move = moves[moveIndex]
            val player = move.playerIndex ?: -1
            val moveCount = playerMoveCountMap.get(player)
            val updatedMoveCount = updatedMoveCountMap.get(player)
            // Example: local count 1 and match count 2 sends the move and raises the local count
            // to 2; a later move by the same player in this batch then sees 2 > 2 as false and is
            // skipped.
            val playerMoveCanUpdateRemote = updatedMoveCount > moveCount // player still may have additional move events to set
            if (playerMoveCanUpdateRemote) {
                logger.debug(marker = marker) { "sendMoveEvents: player=$player, index=$moveCount/$updatedMoveCount, move=$move" }
                playerMoveCountMap.set(player, moveCount + 1)
            } else {
                logger.debug(marker = marker) { "sendMoveEvents: skipping move for player $player at index $moveCount/$updatedMoveCount: $move" }
            }
            // The index advances for skipped moves too, so a skipped move is never revisited.
            moveIndex += 1
            // The callback and the 50 ms pause apply only to moves that were actually sent.
            if (playerMoveCanUpdateRemote) {
                callback?.invoke(move)
                // short throttle between moves
                delay(timeMillis = 50)
            }
        }
    }

    internal fun onMoveOut(moveOut: MoveOutData) {
        val emitted = queue.tryEmit(MoveQueueEntry.MoveOut(moveOut))
        if (!emitted) {
            matchContext.onError(Throwable("Unable to emit MoveOut"))
        }
    }

    internal fun onAcknowledgeMove(acknowledgeData: AcknowledgeData) {
        val emitted = queue.tryEmit(MoveQueueEntry.AcknowledgeMove(acknowledgeData))
        if (!emitted) {
            matchContext.onError(Throwable("Unable to emit AcknowledgeData"))
        }
    }

    private suspend fun handleAcknowledgeMove(acknowledgeData: AcknowledgeData) {
        matchContext.acknowledgeMove(acknowledgeData)
    }

    private suspend fun handleMoveOut(moveOut: MoveOutData) {
        matchContext.onLogEvent(MessageLog(
            level = "info",
            eloCoreVersion = "client",
            context = SdkContext(),
            message = "onMoveOut: move=${moveOut.move}, gameInfo=${moveOut.gameInfo}"
        ))
        val player = moveOut.move.playerIndex ?: -1
        val moveCount = playerMoveCountMap.get(player)
        logger.debug(marker = marker) { "onMoveOut: player=$player, $moveCount -> ${moveCount + 1}" }
        // Counting the incoming move here means a later replay sends one fewer move for this
        // player, because onMoveEvents sends only while the match's count exceeds this one.
        playerMoveCountMap.set(player, moveCount + 1)
        // The count is raised before makeMove, so it stays raised even if makeMove throws;
        // catching the failure keeps the collector coroutine alive for later entries.
        runCatching {
            matchContext.makeMove(moveOut)
        }.onFailure {
            logger.warn(it, marker = marker) { "unable to make move" }
            matchContext.onError(it)
        }
    }

    /**
     * Only the collector is cancelled; the job reference is kept, unlike cancel().
     */
    override fun dispose() { job?.cancel() }
    override val isDisposed: Boolean get() = false
}
