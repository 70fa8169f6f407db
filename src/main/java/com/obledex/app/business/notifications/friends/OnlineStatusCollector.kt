/*
 * Posts an IsOnline event to the bloc only when an update's status is Online; every other status
 * is dropped without an event.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UserOnlineStatus
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineStatusCollector(private val bloc: FriendsNotificationsBloc) :
    FlowCollector<UserOnlineStatus> {
    override suspend fun emit(value: UserOnlineStatus) {
        if (value.status is OnlineStatus.Online) {
            bloc.add(FriendsNotificationsEvent.IsOnline(userOnlineStatus = value))
        }
    }
}
