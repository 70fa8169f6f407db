/*
 * Renders the screen shown when a friend invitation has been accepted. It shows the other user's
 * avatar, a headline, a subline with that user's name and a count, and one confirm button. The
 * count is the actor's maxBookmarkCount plus an extra slot. The button reports
 * FriendshipEvent.OkClicked through onEvent, and isBusy makes it show a spinner.
 */
package com.obledex.app.business.notifications.friendship.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.business.notifications.friendship.bloc.FriendshipEvent
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.legacy.R

@Composable
fun InvitationAccepted(
    actor: User,
    user: User,
    isBusy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Base spacing unit for the button: doubled to 20dp above and below it, and tripled to 30dp on
    // each side.
    val padding = 10.dp
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    Column(
        modifier = modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The avatar belongs to user, the person who accepted, not to actor.
        UserAvatar(
            user = user,
            modifier = Modifier
                .padding(top = 6.dp)
                .size(90.dp)
        )
        Text(
            text = stringResource(com.obledex.app.feature.inappnotifications.R.string.friend_invitation_accepted_headline),
            color = colors.contentColor,
            style = typography.subtitle1
        )
        // One extra slot as long as the invitation bonus lane is not unlocked yet
        val numberOfUnlockedBattleArenaInvitesBy1 = run {
            // If settings or unlockedLanes is null, the safe call yields null and the comparison
            // with true fails, so x is 0 there as well.
            val x =
                if (actor.settings?.unlockedLanes?.contains(UnlockedLane.InvitationBonus) == true) 1
                else 0
            // Inverts x: with maxBookmarkCount 5 and the bonus lane still locked, the subline
            // shows 6; once the lane is unlocked it shows 5.
            if (x == 0) 1 else 0
        }
        Text(
            text = stringResource(
                com.obledex.app.feature.inappnotifications.R.string.friend_invitation_accepted_subline,
                user.username,
                actor.maxBookmarkCount + numberOfUnlockedBattleArenaInvitesBy1
            ),
            modifier = Modifier.padding(top = 12.dp),
            color = colors.contentColor,
            style = typography.body2
        )
        val buttonText = stringResource(com.obledex.app.feature.inappnotifications.R.string.friend_invitation_accepted_button)
        // The vertical padding comes before fillMaxWidth and the horizontal padding after it, so
        // the button is inset 30dp on each side of the full width.
        EloButton(buttonText, { onEvent(FriendshipEvent.OkClicked) },
            modifier = Modifier
                .padding(top = padding.times(2), bottom = padding.times(2)).fillMaxWidth()
                .padding(horizontal = padding.times(3)),
            spinning = isBusy
        )
    }
}
