/*
 * Closes this screen and then acts on the InvitedBy state. With no match context, it opens the
 * inviting user's profile. Otherwise it shows that match and opens the card stack.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.components.screen.ScreenName

internal suspend fun FriendshipViewModel.navigateAfterInvitedBy( currentState: FriendshipState ) {
    (currentState as FriendshipState.InvitedBy).let { state->

        application.navigator.goBack(destination)

        if(state.matchContext == null) {
            navigation.navigate(navigation.userProfile(state.user.userId))
        } else {

            application.gameCardManager.showGame(state.matchContext, true)
            navigation.navigate(ScreenName.CardStack)
        }
    }
}
