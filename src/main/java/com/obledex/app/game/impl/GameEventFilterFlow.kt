/*
 * Narrows an event flow to game events. Each collect call collects the upstream anew through
 * GameEventFilterCollector, so values reach the collector one by one with no buffering.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters [RemoteMatchApi.GameEventData] events
 */
fun Flow<Event>.filterGameEvents() : Flow<Event> = let { flow ->
    GameEventFilterFlow(flow)
}

private class GameEventFilterFlow(
    private val upstream: Flow<Event>
) : Flow<Event> {

    override suspend fun collect(collector: FlowCollector<Event>) {
        upstream.collect(GameEventFilterCollector(collector))
    }

}
