/*
 * Collector that turns incoming match events into MatchCreated events added to the pool match
 * notifications bloc.
 */
package com.obledex.app.business.notifications.poolmatch

import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.model.key
import kotlinx.coroutines.flow.FlowCollector

private class MatchEventCollector(
    private val bloc: PoolMatchNotificationsBloc,
) : FlowCollector<MatchEvent> {
    override suspend fun emit(value: MatchEvent) {
        // Only PoolMatchJoined and MatchCreated carry a match key to forward, and both become the
        // same MatchCreated event. Every other event returns early without adding anything.
        val matchKey = when (value) {
            is MatchEvent.PoolMatchJoined -> value.match.key
            is MatchEvent.MatchCreated -> value.match.key
            else -> return
        }
        bloc.add(
            PoolMatchNotificationsEvent.MatchCreated(matchKey = matchKey)
        )
    }
}
