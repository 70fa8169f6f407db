/*
 * Shows a centered column with a headline, a subline and an OK button for one of two friendship
 * outcomes: InvitingUserNotFound selects the not-found texts, and every other state selects the
 * actor link test texts. The button only forwards OkClicked through the caller's onEvent callback,
 * so what follows depends on whoever handles that event.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipEvent
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipState
import com.obledex.app.ui.foundation.R as CoreUiR

@Composable
fun ActorLinkTestOrInvitingUserNotFound(
    state: FriendshipState,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier
) {

    // Computed once per composition and used by both text lookups, so the headline and subline
    // always come from the same pair.
    val isInvitingUserNotFound = state is FriendshipState.InvitingUserNotFound

    Column(
        modifier = modifier.padding(horizontal = 15.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(
                id = when {
                    // Any state other than InvitingUserNotFound falls through to the actor link
                    // test strings, not only an actor link test state.
                    isInvitingUserNotFound -> R.string.invitation_inviting_user_not_found_headline
                    else -> R.string.invitation_actor_link_test_headline
                }
            ),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1
        )
        Text(
            text = stringResource(
                id = when {
                    isInvitingUserNotFound -> R.string.invitation_inviting_user_not_found_subline
                    else -> R.string.invitation_actor_link_test_subline
                }
            ),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2
        )
        // The OK label comes from the shared foundation resources rather than this feature's R,
        // and the top padding separates the button from the subline.
        EloButton(
            text = stringResource(id = CoreUiR.string.button_label_ok),
            onClick = { onEvent(FriendshipEvent.OkClicked) },
            modifier = Modifier.padding(top = 15.dp)
        )
    }
}
