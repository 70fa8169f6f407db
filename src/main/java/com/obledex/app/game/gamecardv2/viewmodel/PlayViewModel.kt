/*
 * Holds the play screen state for a match. It starts in Loading with the match context and stays
 * there, because there are no events and reduce always yields null. Errors are passed to the
 * parent game card view model, and log lines carry a marker built from the match id.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageDownloadManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.game.GameSettings

class PlayViewModel(
    private val gameCardViewModel: GameCardViewModel,
    private val matchContext: AbstractMatchContext,
    private val gamePackageDownloadManager: GamePackageDownloadManager,
    private val gameSettings: GameSettings,
    private val actorManager: ActorManager
) : AbstractStateReducerFlowViewModel<PlayViewModel.State, PlayViewModel.Event>(
    initialState = State.Loading(matchContext)
) {
    private val logger: Logger = EloLogger()
    private val marker = Marker(matchContext.id)

    sealed interface State {
        data class Loading(val matchContext: MatchContext): State
    }

    sealed interface Event

    override fun handleError(error: Throwable) {
        // Errors reported through handleError are passed on unchanged to the game card view model.
        gameCardViewModel.handleError(error)
    }

    override fun reduce(
        state: State,
        event: Event
    ): State? {
        return null
    }

    override fun dispose() {
        // Logs before the parent's dispose, in the opposite order to the match offer view model.
        logger.debug(marker = marker) { "dispose" }
        super.dispose()
    }
}
