/*
 * Handles each GroupCreated event in two steps: it writes the group key to the debug log, then
 * records a "create_group" analytics event.
 */
package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.business.group.GroupEvent
import kotlinx.coroutines.flow.FlowCollector

internal class GroupCreatedCollector(
    private val tracking: FirebaseAnalyticsTracking
) : FlowCollector<GroupEvent.GroupCreated> {
    override suspend fun emit(value: GroupEvent.GroupCreated) {
        tracking.logger.debug {
            "onGroupCreated: ${value.groupKey}"
        }
        // The event is sent with no parameters, so the group key appears only in the debug log.
        tracking.firebaseAnalytics.logEvent(
            "create_group",
            null
        )
    }
}
