/*
 * Passes the stored group join token to the application's group manager and returns when that
 * suspend call completes.
 */
package com.obledex.app.business.notifications.friendship.bloc

class FriendshipBlocAcceptInvitationError2(
    val bloc: FriendshipBloc,
    val groupJoinToken: String,
) {
    suspend operator fun invoke() {
        bloc.application.groupManager.useGroupJoinToken(
            joinToken = groupJoinToken,
        )
    }
}
