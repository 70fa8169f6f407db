/*
 * Passes an event downstream only when its data is a RemoteMatchApi.GameEventData or a subtype of
 * it. All other events are dropped without error.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.session.api.Event
import kotlinx.coroutines.flow.FlowCollector

internal class GameEventFilterCollector(
    private val downstream: FlowCollector<Event>
) : FlowCollector<Event> {

    override suspend fun emit(value: Event) {
        if (value.data is RemoteMatchApi.GameEventData) {
            downstream.emit(value)
        }
    }

}
