/*
 * Shows a friendship invitation: a header for the inviting user and optional game package, then a
 * headline with a subline, then accept and decline buttons. The text depends only on whether
 * gamePackage and matchContext are null. Button presses go straight to onEvent, and isBusy is
 * passed to the buttons.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.inappnotifications.R
import com.obledex.app.feature.inappnotifications.ui.friendship.bloc.FriendshipEvent

/**
 * Only the nullness of matchContext is read here; its contents are not used.
 */
@Composable
fun InvitedBy(
    user: User,
    gamePackage: GamePackage?,
    matchContext: MatchContext?,
    isBusy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val username = user.username

        // The header gets only the package and user, and its last three arguments are null here.
        FriendshipHeader(
            gamePackage,
            user,
            null,
            null,
            null,
        )

        // Without a package the headline formats just the username; with one it formats the
        // username first, then the package name.
        val headline = if (gamePackage == null) {
            stringResource(R.string.invitation_invited_by_headline, username)
        } else {
            stringResource(
                R.string.invitation_invited_to_game_headline,
                user.username,
                gamePackage.name,
            )
        }

        val subline = if (gamePackage == null) {
            stringResource(R.string.invitation_invited_by_subline, username)
        } else {
            // The argument order is the reverse of the headline's, package name then username, so
            // this string resource must expect its placeholders in that order.
            stringResource(
                R.string.invitation_invited_to_game_subline,
                gamePackage.name,
                username,
            )
        }

        // The inner column fills the width with 15dp side padding, so the text and buttons sit
        // inset from the header.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            FriendshipText(
                headline = headline,
                subline = subline,
            )

            // A non-null matchContext changes only the accept button's label.
            val button2Label = if (matchContext == null) {
                stringResource(R.string.invitation_invited_by_button_label)
            } else {
                stringResource(R.string.invitation_invited_by_to_the_match)
            }

            // onEvent is passed through unchanged, so FriendshipButtons decides which
            // FriendshipEvent each button emits.
            FriendshipButtons(
                okButtonText = button2Label,
                cancelButtonText = stringResource(R.string.friendship_not_now),
                onEvent = onEvent,
                busy = isBusy,
            )
        }
    }
}
