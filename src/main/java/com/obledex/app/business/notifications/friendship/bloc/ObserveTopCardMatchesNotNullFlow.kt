/*
 * Presents an untyped flow as a flow of groups by collecting it through the friends-group
 * collector, so every upstream value must be a map.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveTopCardMatchesNotNullFlow(
    private val flow: Flow<Any?>,
    private val actorUserId: String
) : Flow<Group> {
    override suspend fun collect(collector: FlowCollector<Group>) {
        flow.collect(ObserveTopCardMatchesNotNullCollector<Any?>(collector, actorUserId))
    }
}
