/*
 * Handles a tap on a group invitation by asking AddFriendUseCase to befriend the invitation's
 * user, and emits FriendshipAccepted only when the returned relationship is Friend.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.group.Relationship
import com.obledex.app.feature.groups.usecases.AddFriendUseCase
import org.koin.core.component.get

internal suspend fun FriendsNotificationsBloc.handleGroupInvitationClicked(model: FriendsNotification.GroupInvitation) {
    // With no signed-in user id, nothing is attempted or logged.
    val myUserId = actorManager.userId ?: return
    val addFriendUseCase: AddFriendUseCase = get()
    val relationship = addFriendUseCase.invoke(
        actorUserId = myUserId,
        userId = model.user.userId
    ).getOrNull()
    // A failed call becomes null through getOrNull and is logged like any other non-Friend result.
    if (relationship !is Relationship.Friend) {
        logger.debug { "onGroupInvitationNotificationClicked: unexpected relationship $relationship" }
        return
    }
    logger.debug { "onGroupInvitationNotificationClicked: friendship accepted" }
    _notificationEvents.emit(FriendsNotificationsEvent.FriendshipAccepted)
}
