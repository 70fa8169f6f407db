package com.obledex.app.game.impl

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.errors.DuplicateMoveException
import com.obledex.app.core.business.game.domain.errors.InvalidMoveException
import com.obledex.app.core.business.game.domain.errors.MoveTransactionCancelledException
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.getKey
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultMatchManager(
    private val applicationScope: ApplicationScope,
    private val commandQueue: MatchCommandQueue,
    private val logger: Logger,
    private val mutex: Mutex
) : MatchManager {
    /**
     * Holds the mutex so that removing the match and notifying its context happen together.
     */
    private suspend fun onMatchDeleted(data: RemoteMatchApi.MatchDeletedData) = mutex.withLock {
        // A deleted match without a round number refers to the first round
        val key = MatchKey(data.matchId, data.round ?: 1)
        removeMatch(key)
        invokeInMatchContext(key) { context -> context.onMatchDeleted() }
    }

    override suspend fun refresh() {
        updateMatches()
    }

    override fun processMove(match: Match, move: Move, acknowledgement: Acknowledgement) {
        logger.info { "processMove: match=${match.shortName}, move=$move" }
        val key = match.getKey()
        val command = Command("ProcessMove", data = RemoteMatchApi.ProcessMoveData(key.matchId, key.round, move, acknowledgement))
        // A failed result that carries no exception is turned into an IllegalStateException, so
        // the failure branch always has a cause.
        commandQueue.execute(key, command, arrayOf(RemoteMatchApi.MoveProcessedData::class)) { result ->
            val typedResult = result.getOrNull()?.let { event ->
                Result.success(TypedEvent(event, event.data as RemoteMatchApi.MoveProcessedData))
            } ?: Result.failure(result.exceptionOrNull() ?: IllegalStateException())
            typedResult.onFailure { cause ->
                logger.warn(cause) { "processMove failed" }
                // Server error codes become domain exceptions. Both spellings of the
                // cancelled-transaction code are accepted and map to the same exception.
                val exception: Throwable = when (cause) {
                    is ErrorEventException -> when (cause.data.code) {
                        "InvalidMove" -> InvalidMoveException(cause.data.message ?: "InvalidMove")
                        "TransactionCanceledException", "TransactionCancelledException" ->
                            MoveTransactionCancelledException(cause.data.message ?: "TransactionCanceledException", match, move, acknowledgement)
                        else -> {
                            // Error codes not matched above are classified by message text; a
                            // duplicate move is recognized only by these phrases. With no message,
                            // the original error is kept.
                            cause.data.message?.let { message ->
                                if (message.contains("Move at index", ignoreCase = true)) {
                                    DuplicateMoveException(message)
                                } else if (message.contains("already exists", ignoreCase = true)) {
                                    DuplicateMoveException(message)
                                } else null
                            } ?: cause
                        }
                    }
                    else -> cause
                }
                // A cancelled command is logged but not passed to the failure handler.
                if (exception !is CommandCancelledException) {
                    // The handler runs in the application scope rather than inside the queue
                    // callback.
                    applicationScope.launch { processMoveFailureBlock(match, exception) }
                }
            }
        }
    }

    override suspend fun acknowledgeMove(match: MatchKey, acknowledgement: Acknowledgement, waitForEvent: Boolean) {
        // Calls from outside always update the match map.
        acknowledgeMove(match = match, acknowledgement = acknowledgement, updateMatchMap = true, waitForEvent = waitForEvent)
    }
}
