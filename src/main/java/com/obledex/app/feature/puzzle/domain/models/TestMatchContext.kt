/*
 * Gives a match context that never contacts a remote match service. The base class gets a freshly
 * created match id, round 1 and no challenge id. Every suspend override either does nothing or
 * returns null. The emit, move, error and round hooks also discard their input, so no call changes
 * any state. As a result the match flow keeps its single fixed match and the error flow stays null
 * for the whole life of the object.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.IdUtils

import java.util.Date

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TestMatchContext(
    gamePackage: GamePackage
) : AbstractMatchContext(
    matchId = IdUtils.createMatchId(),
    round = 1,
    challengeId = null,
    gamePackage = gamePackage
) {

    override val logger: Logger =
        EloLogger()

    /**
     * This flow is never written to, because emitMatch and processMove discard their input. It
     * always holds this one fixed match. Its round matches the one given to the base class.
     */
    override val match: StateFlow<Match> =
        MutableStateFlow(
            Match(
                matchId = "",
                round = 1,
                creationDate = Date(),
                gameId = "tictactoe",
                gameVersion = "1"
            )
        )

    /**
     * Stays null, because onError discards the error it is given.
     */
    override val error: StateFlow<Throwable?> =
        MutableStateFlow(null)

    override suspend fun quitMatch(
        reason: RemoteMatchApi.QuitReason,
        nextMatchId: String?,
        description: String?
    ) {
        // Do nothing.
    }

    /**
     * Returns null for every match, so no Acknowledgement is ever produced.
     */
    override suspend fun performAcknowledgeResult(match: Match): Acknowledgement? =
        null

    override suspend fun acknowledgeMove(
        match: MatchKey,
        acknowledge: Acknowledgement?
    ) {
        // Do nothing.
    }

    override suspend fun updateMaxRounds(maxRounds: Int?) {

    }

    override fun onError(error: Throwable) {

    }

    override fun emitMatch(match: Match) {

    }

    override fun processMove(match: Match, moveOut: MoveOutData) {

    }
}
