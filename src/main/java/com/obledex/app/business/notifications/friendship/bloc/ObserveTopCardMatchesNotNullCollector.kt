/*
 * Receives maps of groups and forwards only the first friends group for the actor, dropping any
 * emission that has none.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTopCardMatchesNotNullCollector<T>(
    private val collector: FlowCollector<Group>,
    private val actorUserId: String
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val group: Group? = (value as Map<String, Group>).values.firstOrNull {
            it.isFriendsGroup(actorUserId)
        }
        if (group != null) {
            collector.emit(group)
        }
    }
}
