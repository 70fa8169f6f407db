/*
 * Forwards MatchesUpdated events to the bloc, debounced by 1000 ms, so a burst of events delivers
 * only the last one.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter

internal suspend fun MatchManager.observeMatchesUpdated(
    bloc: AdvertisementBloc,
) {
    events
        .filter { it is MatchEvent.MatchesUpdated }
        .debounce(1000L)
        .collect(MatchesUpdatedCollector(bloc))
}
