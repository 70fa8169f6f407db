package com.obledex.app.feature.tracking.domain

import com.obledex.app.core.business.group.GroupManager

/**
 * Collects the group manager's events and logs each GroupCreated one. It does not return until
 * that flow ends or the coroutine is cancelled.
 */
suspend fun FirebaseAnalyticsTracking.trackGroupCreated(groupManager: GroupManager) {
    GroupEventFilterFlow(groupManager.events)
        .collect(
            GroupCreatedCollector(
                tracking = this
            )
        )
}
