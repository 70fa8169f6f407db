/*
 * Emits a sample notification into the friends notifications state. The event's own notification
 * is used when it has one. Otherwise a user-online notification is built for a friend of the
 * current user, with a premium title and an active match against that friend if either exists. The
 * handler returns without emitting when there is no current user, no such friend, or no user
 * record. Before emitting, it trims the bloc's shared list of recent online notifications.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.group.friends
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.utils.EloClock

import kotlinx.coroutines.flow.FlowCollector

class TriggerDummyNotificationHandler(
    private val event: Any,
    private val bloc: FriendsNotificationsBloc
) {
    suspend operator fun invoke(collector: FlowCollector<FriendsNotificationsState>) {
        val notification = (event as FriendsNotificationsEvent.TriggerDummyNotification).notification ?: run {
            // Each "?: return" inside run leaves invoke itself, not just the block, so nothing is
            // emitted.
            val userId = bloc.actorManager.userId ?: return

            // Fallback: the first friend that isn't the current user
            val friend = bloc.groupManager.friends(userId).firstOrNull { it.userId != userId }
            val sampleUserId = friend?.userId ?: return

            val sampleUser = bloc.userManager.userByUserId(sampleUserId) ?: return
            val titleId = sampleUser.titleIdIfPremium

            FriendsNotification.UserIsOnline(
                user = sampleUser,
                title = titleId?.let { bloc.achievementManager.titleOf(it) },
                // A match against this friend, if there is one
                gameChatContext = bloc.matchManager.listMatches(active = true)
                    .firstOrNull { match -> match.firstOpponent(userId)?.userId == sampleUserId },
                timestamp = EloClock.currentTimeMillis()
            )
        }

        // This drops the oldest entries until at most three remain; five entries lose the first
        // two.
        while (bloc.lastOnlineNotifications.size > 3) {
            bloc.lastOnlineNotifications.removeFirst()
        }

        collector.emit(bloc.currentState.copy(notification = notification))
    }
}
