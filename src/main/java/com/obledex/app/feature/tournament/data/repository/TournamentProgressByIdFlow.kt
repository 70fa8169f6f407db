/*
 * Passes on only the progress updates whose tournamentId equals the given id, in source order, and
 * drops the rest without buffering them.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.feature.tournament.domain.models.TournamentProgress

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Lightweight flow adapter that filters progress updates by tournamentId
private class TournamentProgressByIdFlow(
    private val source: Flow<TournamentProgress>,
    private val tournamentId: String,
) : Flow<TournamentProgress> {
    /**
     * Each collect call starts a new collection of source and ends only when source completes.
     */
    override suspend fun collect(collector: FlowCollector<TournamentProgress>) {
        source.collect { p ->
            if (p.tournamentId == tournamentId) collector.emit(p)
        }
    }
}
