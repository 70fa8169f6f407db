/*
 * Leaves the current destination and then opens a follow-up screen. If the invitation has no match
 * context, it opens the inviting user's profile. If it has one, it puts that game at the front of
 * the card stack and opens the card stack.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.components.screen.ScreenName
import kotlinx.coroutines.CoroutineScope

class FriendshipBlocMapEventToState11(
    val bloc: FriendshipBloc,
    val currentState: FriendshipState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        bloc.application.navigator.goBack(bloc.destination)

        // The cast throws ClassCastException unless the state is InvitedBy, and it runs after
        // goBack has already been called.
        val invitedBy = currentState as FriendshipState.InvitedBy
        val matchContext = invitedBy.matchContext
        if (matchContext == null) {
            bloc.navigation.navigate(
                destination = bloc.navigation.userProfile(
                    userId = invitedBy.user.userId,
                ),
            )
        }
        else {
            // The game is placed at the front before CardStack is opened, so the card stack opens
            // with it in front.
            bloc.application.gameCardManager.showGame(
                matchContext = matchContext,
                showAtFront = true,
            )
            bloc.navigation.navigate(
                screenName = ScreenName.CardStack,
            )
        }
    }
}
