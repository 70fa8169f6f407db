/*
 * Turns each emitted map of groups into at most one group: the first value whose isFriendsGroup
 * check passes for actorUserId is forwarded to the wrapped collector.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.FlowCollector

internal class FriendsGroupCollector<T>(
    private val collector: FlowCollector<Group>,
    private val actorUserId: String,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val map = value as Map<*, Group>
        val friendsGroup = map.values.firstOrNull { group ->
            group.isFriendsGroup(actorUserId)
        }
        // A map with no friends group emits nothing, so downstream sees only matches.
        if (friendsGroup != null) {
            collector.emit(friendsGroup)
        }
    }
}
