/*
 * Shows a full-screen popup whose body follows the state of a friendship view model. Friendship
 * gets the view model, collects its state and passes that state, plus the model's add function, to
 * TheContent. TheContent picks one screen for each state subtype. User actions go back to the
 * model through that single untyped callback, and each new state redraws the popup.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.compose.ui.popup.FullscreenPopup
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipState
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipViewModel

@Composable
fun Friendship() {
    val model = viewModel<FriendshipViewModel>()
    // currentState gives the first frame a state before the flow emits, and each later emission
    // recomposes the popup.
    val state = model.collectAsState(model.currentState).value
    // model::add is the only event sink, so every screen below reports its actions through it.
    FullscreenPopup { TheContent(state, model::add) }
}

@Composable
private fun TheContent(state: FriendshipState, onEvent: (Any) -> Unit) {
    // Any state not listed here falls to else and leaves the popup empty.
    when (state) {
        is FriendshipState.Loading -> {
            Box(
                modifier = Modifier.fillMaxWidth().height(220.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = EloTheme.colors.contentColor,
                    strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth,
                )
            }
        }

        is FriendshipState.Accept -> when (state.group.type) {
            // Friend groups get the friendship accept screen, while every other group type gets
            // the group invitation screen with member-limit and membership flags.
            GroupType.Friend -> AcceptFriendship(state.user, state.user?.title, state.activeMatchCount, state.isBusy, onEvent)
            else -> AcceptGroupInvitation(state.group, state.user, state.memberLimitReached, state.isActorMember, state.isBusy, onEvent)
        }

        is FriendshipState.Request -> when (state.group.type) {
            // requireNotNull throws IllegalArgumentException when a friend Request has no user,
            // and non-friend requests show nothing.
            GroupType.Friend -> FriendshipRequest(requireNotNull(state.user), state.user.title, state.gamePackage, state.isBusy, false, onEvent)
            else -> {}
        }

        is FriendshipState.RequestSent -> when (state.group.type) {
            // It uses the same screen as Request, but passes false for busy and true for the last
            // flag.
            GroupType.Friend -> FriendshipRequest(requireNotNull(state.user), state.user.title, state.gamePackage, false, true, onEvent)
            else -> {}
        }

        is FriendshipState.Accepted -> FriendshipAccepted(state.user, state.user?.title, state.gamePackage, state.actorUser, state.actorUser.title, onEvent)
        is FriendshipState.ActorLinkTest -> ActorLinkTestOrInvitingUserNotFound(state, onEvent)
        is FriendshipState.InvitingUserNotFound -> ActorLinkTestOrInvitingUserNotFound(state, onEvent)
        is FriendshipState.InvitedBy -> InvitedBy(state.user, state.gamePackage, state.matchContext, state.isBusy, onEvent)
        is FriendshipState.InvitationAccepted -> InvitationAccepted(state.actor, state.user, state.isBusy, onEvent)
        else -> {}
    }
}
