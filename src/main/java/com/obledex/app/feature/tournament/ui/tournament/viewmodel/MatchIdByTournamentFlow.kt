/*
 * Wraps a stream of match lists as a stream of match ids for one tournament; each collect call
 * collects the source again through a fresh MatchIdByTournamentCollector.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.feature.tournament.domain.models.Tournament

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MatchIdByTournamentFlow(
    private val source: Flow<List<Match>>,
    private val tournament: Tournament.Regular,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(MatchIdByTournamentCollector(collector, tournament))
    }
}
