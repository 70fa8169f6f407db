/*
 * Forwards only GroupCreated values to the downstream collector and drops every other GroupEvent.
 * The contravariant T lets it collect a stream of any GroupEvent subtype.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.business.group.GroupEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GroupCreatedFilterCollector<in T : GroupEvent>(
    private val downstream: FlowCollector<GroupEvent.GroupCreated>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is GroupEvent.GroupCreated) {
            downstream.emit(value)
        }
    }
}
