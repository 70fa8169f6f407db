/*
 * Handles a join tap by first recording an actor-joining-batch log entry, then sending the
 * join-batch event to the supplied handler.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent

private class JoinBatchClick(
    private val logState: TournamentLogState,
    private val onEvent: (TournamentEvent) -> Unit,
) : () -> Unit {

    override operator fun invoke() {
        logState.addLogEntry(TournamentLogEntry.ActorJoiningBatch)
        onEvent(TournamentEvent.JoinTournamentBatch)
    }
}
