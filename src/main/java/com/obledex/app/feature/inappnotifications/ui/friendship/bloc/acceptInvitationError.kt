/*
 * Adds the shown user as the actor's friend, and leaves this screen only when that call fails.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.business.user.User

internal suspend fun FriendshipViewModel.acceptInvitationError( currentState: FriendshipState.Accept, actorUser: User ) {
    // Throws IllegalArgumentException before any call when the Accept state has no user or user
    // id.
    requireNotNull(currentState.user?.userId).let { userId ->
        addFriendUseCase(
            actorUserId = actorUser.userId,
            userId = userId,
        ).onFailure {
            navigation.goBack(destination)
        }
    }
}
