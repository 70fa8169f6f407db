/*
 * Renders the bottom of a user's profile: an optional invitation section and an optional button
 * that opens the screen for sharing an invitation link. Both sit in one padded, centered column,
 * and each appears only when its input is present. With no inviter, no invitees and a null link,
 * only the column's padding is drawn.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.user.R

import org.koin.compose.koinInject

@Composable
fun UserProfileFooter(
    actor: User,
    user: User,
    invitedBy: User?,
    invited: List<User>,
    userLink: InvitationLink?,
    relationship: Relationship?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(
            horizontal = 30.dp,
            vertical = 20.dp,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // `or` is the non-short-circuiting boolean infix, but both sides are cheap, so it acts
        // like `||`. The section shows when the user either has an inviter or has invited at least
        // one person.
        if ((invitedBy != null) or invited.isNotEmpty()) {
            // Arguments are positional, so the modifier is passed before relationship, following
            // the parameter order of UserProfileInvitation.
            UserProfileInvitation(
                actor,
                user,
                invitedBy,
                invited,
                Modifier.padding(top = 20.dp),
                relationship,
            )
        }

        userLink?.let {
            // The navigator is injected inside the `let`, so it is only resolved when a link
            // exists.
            val navigation = koinInject<EloNavigation>()
            EloButton(
                {
                    // On click, the non-null link captured as `it` is handed to the share screen
                    // through its args.
                    navigation.navigate(
                        screenName = ScreenName.ShareInvitationLink,
                        args = ShareInvitationLinkArgs(
                            invitationLink = it,
                        ),
                    )
                },
                modifier = Modifier
                    .padding(top = 20.dp)
                    .defaultMinSize(minWidth = 200.dp),
            ) {
                Text(text = stringResource(R.string.user_profile_share_invitation_link))
            }
        }
    }
}
