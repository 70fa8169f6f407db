/*
 * Renders a friendship or group notification by picking one composable screen for each subtype of
 * the state it is given, all wrapped in the app theme. Each screen except the loading spinner
 * receives the inherited onEvent callback, so user actions go back through the base class instead
 * of being handled here. The view itself holds no state apart from its layout parameters.
 */
package com.obledex.app.business.notifications.friendship.ui

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.business.notifications.friendship.bloc.FriendshipState
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.group.GroupType

/**
 * The view has only a Context constructor, so the lint check for the standard view constructors is
 * suppressed.
 */
@Suppress("ViewConstructor")
class FriendshipView(context: Context) :
    AbstractBlocComposeView<FriendshipState, Any>(context) {

    init {
        // Width follows the parent, while height comes from whichever screen is shown, for example
        // the fixed 220dp loading box.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    @Composable
    override fun Content(state: FriendshipState) {
        EloTheme {
            // Branches are tested in order and the first match wins; a state that matches no
            // branch, or a Friend-only branch with another group type, renders nothing inside the
            // theme.
            when {
                // Loading shows a centred spinner in a full-width box 220dp tall, tinted and sized
                // from the theme.
                state is FriendshipState.Loading -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        color = EloTheme.colors.contentColor,
                        strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
                    )
                }

                state is FriendshipState.Accepted -> FriendshipAccepted(
                    user = state.user,
                    title = state.title,
                    gp = state.gamePackage,
                    actorUser = state.actorUser,
                    actorTitle = state.actorTitle,
                    onEvent = onEvent
                )

                // Friend groups get the friendship screen; any other group type gets the
                // invitation screen, which also shows the member map, the member limit flag and
                // whether the actor already belongs.
                state is FriendshipState.Accept -> if (state.group.type == GroupType.Friend) {
                    // accepted and the actor fields are set only when this state is also an
                    // Accepted state; otherwise they are false and null.
                    AcceptFriendship(
                        user = state.user,
                        title = state.title,
                        gp = state.gamePackage,
                        activeMatchCount = (state as? FriendshipState.Accept)?.activeMatchCount ?: 0,
                        busy = (state as? FriendshipState.Accept)?.isBusy == true,
                        onEvent = onEvent,
                        accepted = state is FriendshipState.Accepted,
                        actorUser = (state as? FriendshipState.Accepted)?.actorUser,
                        actorTitle = (state as? FriendshipState.Accepted)?.actorTitle
                    )
                } else {
                    AcceptGroupInvitation(
                        group = state.group,
                        user = state.user,
                        members = (state as? FriendshipState.Accept)?.members ?: emptyMap(),
                        memberLimitReached = state.memberLimitReached,
                        isActorMember = state.isActorMember,
                        busy = (state as? FriendshipState.Accept)?.isBusy == true,
                        onEvent = onEvent
                    )
                }

                // Request and RequestSent share one composable and differ only in the requestSent
                // flag; Request passes its own busy flag.
                state is FriendshipState.Request -> if (state.group.type == GroupType.Friend) {
                    FriendshipRequest(
                        user = state.user ?: error("Required value was null."),
                        title = state.title,
                        gp = state.gamePackage,
                        isBusy = state.isBusy,
                        requestSent = false,
                        onEvent = onEvent
                    )
                }

                state is FriendshipState.RequestSent -> if (state.group.type == GroupType.Friend) {
                    // Once the request is sent the screen is never shown as busy.
                    FriendshipRequest(
                        user = state.user ?: error("Required value was null."),
                        title = state.title,
                        gp = state.gamePackage,
                        isBusy = false,
                        requestSent = true,
                        onEvent = onEvent
                    )
                }

                // One composable handles both states and receives the whole state to tell them
                // apart.
                state is FriendshipState.ActorLinkTest || state is FriendshipState.InvitingUserNotFound -> ActorLinkTestOrInvitingUserNotFound(
                    state = state,
                    onEvent = onEvent
                )

                state is FriendshipState.InvitedBy -> InvitedBy(
                    user = state.user,
                    gamePackage = state.gamePackage,
                    matchContext = state.matchContext,
                    isBusy = state.isBusy,
                    onEvent = onEvent
                )

                state is FriendshipState.InvitationAccepted -> InvitationAccepted(
                    actor = state.actor,
                    user = state.user,
                    isBusy = state.isBusy,
                    onEvent = onEvent
                )
            }
        }
    }
}
