/*
 * Defines the events a tournament screen's view model can receive. Parameterless objects request
 * loading, joining, navigation or stopping, or report a failed join. Data classes carry fresh
 * tournament or batch snapshots with their participant lists, a finished state, or a closed batch.
 * UpdateState carries a state transform.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser

sealed class TournamentEvent {
    object Load: TournamentEvent()
    data class Finished(val state: TournamentState.Finished): TournamentEvent()
    data class LeaveScreen(val actorJoinedBatch: Boolean): TournamentEvent()
    data class TournamentUpdated(val tournament: Tournament.Regular, val tournamentParticipants: List<TournamentParticipantUser>): TournamentEvent()
    data class TournamentBatchUpdated(val tournamentBatch: TournamentBatch, val tournamentBatchParticipants: List<TournamentParticipantUser>): TournamentEvent()
    /**
     * actorMatchId defaults to null, so a batch closure can be sent without naming a match for the
     * actor.
     */
    data class TournamentBatchClosed(val actorMatchId: String? = null): TournamentEvent()
    object JoinTournament : TournamentEvent()
    object JoinTournamentFailed : TournamentEvent()
    object JoinTournamentBatch : TournamentEvent()
    object JoinTournamentBatchFailed : TournamentEvent()
    object GoBack : TournamentEvent()
    object HandleBack : TournamentEvent()
    object Stop : TournamentEvent()

    /**
     * Holds a suspending transform of the current TournamentState and supplies it as the callback
     * property required by UpdateStateEvent.
     */
    data class UpdateState(override val callback: suspend (TournamentState) -> TournamentState?) : TournamentEvent(), UpdateStateEvent<TournamentState>
}
