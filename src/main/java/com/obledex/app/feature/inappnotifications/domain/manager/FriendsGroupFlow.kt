/*
 * Wraps a flow of group maps so that collecting it yields only the friends group for actorUserId.
 * Each collect subscribes to source again through a new FriendsGroupCollector.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FriendsGroupFlow(
    private val source: Flow<Map<*, Group>>,
    private val actorUserId: String,
) : Flow<Group> {
    override suspend fun collect(collector: FlowCollector<Group>) {
        source.collect(
            FriendsGroupCollector(
                collector = collector,
                actorUserId = actorUserId,
            )
        )
    }
}
