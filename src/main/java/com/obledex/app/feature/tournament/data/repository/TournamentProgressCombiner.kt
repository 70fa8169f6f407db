package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import kotlinx.coroutines.flow.FlowCollector

/** Combine step of [TournamentStore.streamTournamentProgresses]: emits the non-null progresses as a list. */
class TournamentProgressCombiner {
    suspend operator fun invoke(
        collector: FlowCollector<List<TournamentProgress>>,
        os: Array<TournamentProgress?>,
    ) {
        // Null slots are dropped, so the list can be shorter than the flow count: [a, null, b]
        // emits [a, b].
        collector.emit(os.filterNotNull().toList())
    }
}
