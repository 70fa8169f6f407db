/*
 * Keeps a match in a MutableStateFlow and applies round limits, acknowledgements, surrender and
 * result acknowledgement by emitting modified copies of it. Incoming moves are only logged. A
 * PlayerIsNotActiveError with unseen moves is answered by acknowledging the current match and
 * bumping loadstamp on a private supervisor scope, while any other error is published on the error
 * flow. reload does not refetch; it sets loadstamp from the stored move count and returns the same
 * context.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.merge
import com.obledex.app.core.business.game.model.surrender
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.game.sdkbridge.PlayerIsNotActiveError
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class DebugMatchContext(
    val actorUserId: String,
    match: Match,
    gamePackage: GamePackage,
) : AbstractMatchContext(
    matchId = match.matchId,
    round = match.round,
    challengeId = match.challengeId,
    gamePackage = gamePackage,
) {

    private val coroutineScope = DisposableCoroutineScope(
        context = SupervisorJob() + CoroutineName("default_match_context")
    )

    override val logger: Logger = EloLogger()

    override val match = MutableStateFlow(match)

    override val error: MutableStateFlow<Throwable?> = MutableStateFlow(null)

    init {
        // Registers the scope with the context's disposables, so its launched work is tied to the
        // context's lifetime.
        disposable.add(coroutineScope)
    }

    override suspend fun updateMaxRounds(maxRounds: Int?) {
        match.value = match.value.copy(maxRounds = maxRounds)
    }

    override fun onError(error: Throwable) {
        // Captured before launching, so the acknowledgement targets the match as it stood when the
        // error arrived.
        val match = currentMatch
        if (error is PlayerIsNotActiveError && match.hasUnseenMoves) {
            logger.info(error, marker) { "PlayerIsNotActiveError: has unseen moves" }
            coroutineScope.launch {
                acknowledgeMove(
                    match.key,
                    match.createAcknowledgement(),
                )
                // Runs only after acknowledgeMove returns; a null loadstamp counts as 0, so the
                // first bump gives 1.
                loadstamp.value = (loadstamp.value ?: 0) + 1
            }
        } else {
            this.error.value = error
        }
    }

    override fun emitMatch(match: Match) {
        this.match.value = match
    }

    /**
     * Only logs; the match flow is not changed here.
     */
    override fun processMove(match: Match, moveOut: MoveOutData) {
        logger.info(marker = marker) { "processMove: $moveOut" }
    }

    override suspend fun acknowledgeMove(
        match: MatchKey,
        acknowledge: Acknowledgement?,
    ) {
        logger.info(marker = marker) { "acknowledgeMove: $acknowledge" }
        val current = currentMatch
        // If any player quit or timed out, the match is marked finished and the given
        // acknowledgement is dropped rather than merged.
        val incomplete = current.players.any { it.quit || it.timeout }
        if (incomplete) {
            emitMatch(
                current.copy(
                    finished = true,
                )
            )
            return
        }
        emitMatch(
            current.copy(
                acknowledgement = current.acknowledgement.merge(acknowledge),
            )
        )
    }

    override suspend fun quitMatch(
        reason: RemoteMatchApi.QuitReason,
        nextMatchId: String?,
        description: String?,
    ) {
        val current = currentMatch
        // A null result means there is nothing to surrender, so the match stays untouched;
        // otherwise only the first component, the move, is used.
        val surrender = current.surrender(actorUserId, true)
        if (surrender == null) {
            return
        }
        val (move, _) = surrender
        // The finished copy and its single surrender move go to onMoveProcessed.
        onMoveProcessed(current.copy(finished = true), listOf(move))
    }


    override suspend fun performAcknowledgeResult(match: Match): Acknowledgement {
        // Built from the passed match rather than currentMatch, then stored on the finished copy
        // and also returned.
        val acknowledgement = match.createAcknowledgement()
        emitMatch(
            match.copy(
                finished = true,
                acknowledgement = acknowledgement,
            )
        )
        return acknowledgement
    }

    override suspend fun reload(): AbstractMatchContext {
        // Example: three stored moves give loadstamp 3; when moves is null it becomes -1.
        loadstamp.value = match.value.moves?.size ?: -1
        return this
    }

}
