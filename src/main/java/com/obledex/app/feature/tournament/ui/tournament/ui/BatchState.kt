/*
 * A batch is shown in one of three cases, and each later case carries more data than the one
 * before it.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser

/** Состояние партии для отображения в UI. */
sealed class BatchState {
    /**
     * Open carries no data, so one shared object serves every open batch.
     */
    object Open : BatchState()

    data class Closed(
        val batchId: String,
    ) : BatchState()

    data class ClosedMatched(
        val batchId: String,
        val batchIndex: Int,
        val matchId: String,
        val actor: TournamentParticipantUser,
        val opponents: List<TournamentParticipantUser>,
    ) : BatchState()
}
