/*
 * Renders a received invitation from user, either a plain friend invitation or one tied to a game
 * package. It shows a header, a headline and subline pair chosen by whether gamePackage is
 * present, and two buttons. The confirm label depends on whether matchContext is present, and a
 * second button is labeled "not now". Button events and the busy state are passed on to
 * FriendshipButtons.
 */
package com.obledex.app.business.notifications.friendship.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.business.notifications.friendship.bloc.FriendshipEvent
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.legacy.R

@Composable
fun InvitedBy(
    user: User,
    gamePackage: GamePackage?,
    matchContext: MatchContext?,
    isBusy: Boolean,
    onEvent: (FriendshipEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(horizontal = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val username = user.username

        // Only the game package and user are given to the header, and its other three arguments
        // are null.
        FriendshipHeader(gamePackage, user, null, null, null)

        // The argument order differs between the game strings: the headline takes the username
        // first, while the subline takes the package name first.
        val (h, s) = if (gamePackage == null) stringResource(com.obledex.app.feature.inappnotifications.R.string.invitation_invited_by_headline, username) to
                stringResource(com.obledex.app.feature.inappnotifications.R.string.invitation_invited_by_subline, username)
        else stringResource(com.obledex.app.feature.inappnotifications.R.string.invitation_invited_to_game_headline, user.username, gamePackage.name) to
                stringResource(com.obledex.app.feature.inappnotifications.R.string.invitation_invited_to_game_subline, gamePackage.name, username)

        FriendshipText(h, s)
        // A present matchContext switches the confirm label to the match invitation wording. The
        // headline text does not change with it.
        val button = if (matchContext == null) stringResource(com.obledex.app.feature.inappnotifications.R.string.invitation_invited_by_button_label)
            else stringResource(com.obledex.app.feature.inappnotifications.R.string.invitation_invited_by_to_the_match)

        FriendshipButtons(button, stringResource(com.obledex.app.feature.inappnotifications.R.string.friendship_not_now), onEvent, isBusy)
    }
}
