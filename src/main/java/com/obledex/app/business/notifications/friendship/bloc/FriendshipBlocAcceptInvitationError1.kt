/*
 * Adds the Accept state's user as a friend of the acting user through AddFriendUseCase, and leaves
 * the current destination only when that call fails.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.groups.usecases.AddFriendUseCase
import org.koin.core.component.get

class FriendshipBlocAcceptInvitationError1(
    val currentState: FriendshipState.Accept,
    val bloc: FriendshipBloc,
    val actorUser: User,
) {
    suspend operator fun invoke() {
        // With bloc as the receiver, the get call below resolves AddFriendUseCase through the
        // bloc.
        with(bloc) {
            // This throws IllegalArgumentException when the state has no user or userId, so the
            // use case never runs without a friend id.
            val friendUserId = requireNotNull(currentState.user?.userId)
            val addFriendUseCase = get<AddFriendUseCase>()
            val result = addFriendUseCase(actorUser.userId, friendUserId)
            // On success nothing happens here, and the screen stays open.
            if (result.isFailure) {
                bloc.navigation.goBack(bloc.destination)
            }
        }
    }
}
