/*
 * Renders a padded, centered column with a headline, a subline and an OK button for two failure
 * outcomes of a friendship invitation. The state only chooses which pair of texts is shown. The
 * button sends FriendshipEvent.OkClicked to the caller's onEvent, so whoever handles events
 * decides what happens next.
 */
package com.obledex.app.business.notifications.friendship.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.business.notifications.friendship.bloc.FriendshipEvent
import com.obledex.app.business.notifications.friendship.bloc.FriendshipState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.legacy.R

/**
 * Failure states display. Is reused for both states because they have nearly the same ui
 */
@Composable
internal fun ActorLinkTestOrInvitingUserNotFound(
    state: FriendshipState,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Computed once so both texts use the same test. Any state other than InvitingUserNotFound
    // gets the actor link test texts, not only that failure state.
    val isInvitingUserNotFound = state is FriendshipState.InvitingUserNotFound
    Column(
        modifier = modifier.padding(
            horizontal = 15.dp,
            vertical = 15.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(
                id = when {
                    // These strings come from the in-app notifications module's resources, not
                    // from the legacy R imported above, so they are fully qualified.
                    isInvitingUserNotFound -> com.obledex.app.feature.inappnotifications.R.string.invitation_inviting_user_not_found_headline
                    else -> com.obledex.app.feature.inappnotifications.R.string.invitation_actor_link_test_headline
                }
            ),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1
        )
        Text(
            text = stringResource(
                id = when {
                    isInvitingUserNotFound -> com.obledex.app.feature.inappnotifications.R.string.invitation_inviting_user_not_found_subline
                    else -> com.obledex.app.feature.inappnotifications.R.string.invitation_actor_link_test_subline
                }
            ),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2
        )
        // The top padding separates the button from the subline. The click carries no data from
        // the state, only the OkClicked event.
        EloButton(
            text = stringResource(id = com.obledex.app.ui.foundation.R.string.button_label_ok),
            onClick = { onEvent(FriendshipEvent.OkClicked) },
            modifier = Modifier.padding(top = 15.dp)
        )
    }
}
