/*
 * Shows a confirmation layout once a friend invitation is accepted: the user's avatar, a headline,
 * a subline naming that user with a count taken from the actor, and a full-width button. The
 * button only forwards FriendshipEvent.OkClicked to onEvent, and isBusy only drives its spinner,
 * so the caller holds all state.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipEvent

@Composable
internal fun InvitationAccepted(
    actor: User,
    user: User,
    isBusy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
) {

    val typography = EloTheme.typography
    val colors = EloTheme.colors

    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        UserAvatar(
            user = user,
            modifier = Modifier
                .padding(top = 6.dp)
                .size(90.dp),
        )

        Text(
            text = stringResource(R.string.friend_invitation_accepted_headline),
            color = colors.contentColor,
            style = typography.subtitle1,
        )

        // A null settings or a null lane set counts as no bonus, because the safe-call chain
        // yields null and the comparison with true fails.
        val hasBonus = actor.settings?.unlockedLanes?.contains(UnlockedLane.InvitationBonus) == true

        // The count shown is maxBookmarkCount plus one unless the bonus lane is already unlocked;
        // for example, 5 shows as 6 without the bonus and as 5 with it.
        Text(
            text = stringResource(
                R.string.friend_invitation_accepted_subline,
                username(user),
                actor
                    .maxBookmarkCount
                    .plus(
                        if (hasBonus) 0 else 1
                    ),
            ),
            modifier = Modifier.padding(top = 12.dp),
            color = colors.contentColor,
            style = typography.body2,
        )

        // Keyed on onEvent, so the button gets the same lambda across recompositions until the
        // callback changes.
        val onButtonClick = remember(onEvent) {
            { onEvent(FriendshipEvent.OkClicked) }
        }

        EloButton(
            text = stringResource(R.string.friend_invitation_accepted_button),
            onClick = onButtonClick,
            modifier = Modifier
                .padding(top = 20.dp, bottom = 20.dp)
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            spinning = isBusy,
        )
    }
}
