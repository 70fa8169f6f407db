/*
 * Reduces each MatchesUpdated event to its set of distinct match ids and posts it, so the bloc
 * drops accountings of unlisted matches. Other events are ignored.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.business.game.MatchEvent
import kotlinx.coroutines.flow.FlowCollector

// In AdvertisementBloc
internal class MatchesUpdatedCollector(
    private val bloc: AdvertisementBloc,
) : FlowCollector<MatchEvent> {

    override suspend fun emit(value: MatchEvent) {
        if (value !is MatchEvent.MatchesUpdated) return

        bloc.add(AdvertisementEvent.MatchesUpdated(value.matches.groupBy {
            it.matchId
        }.keys))
    }
}
