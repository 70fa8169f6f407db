package com.obledex.app.core.business.user

import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.RemoteUserApi
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects incoming server events and dispatches online status updates to the manager.
 *
 * Handles added/removed online user IDs and user data events.
 */
internal class OnlineEventCollector(private val manager: DefaultOnlineStatusManager) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        // Events carrying any other data type are dropped without effect.
        when (val data = value.data) {
            is RemoteUserApi.OnlineUserIdsData -> {
                // Added and removed updates share the same data type, so the event name picks the
                // direction; any other name is ignored.
                when (value.name) {
                    "OnlineUserIdsAdded" -> manager.onUsersWentOnline(data.userIds)
                    "OnlineUserIdsRemoved" -> manager.onUserWentOffline(data.userIds)
                }
            }
            is RemoteUserApi.UsersData -> manager.onUsers(data.users)
            else -> {}
        }
    }
}
