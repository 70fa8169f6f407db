/*
 * The flow is cold. Each collect call subscribes to the source again and wraps the caller's
 * collector in a GroupCreatedFilterCollector, so filtering happens while the source emits.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.business.group.GroupEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only GroupCreated events.
internal class GroupEventFilterFlow<T : GroupEvent>(
    private val source: Flow<T>
) : Flow<GroupEvent.GroupCreated> {
    override suspend fun collect(collector: FlowCollector<GroupEvent.GroupCreated>) = source.collect(
        GroupCreatedFilterCollector(collector)
    )
}
