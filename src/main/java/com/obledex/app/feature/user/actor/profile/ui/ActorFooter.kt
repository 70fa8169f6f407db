/*
 * Renders the footer of an actor profile. It shows a headline about how long the account has
 * existed, an optional invitation section, and, when an invitation link exists, a panel to copy or
 * share that link. The account age is measured from EloClock to user.creationDate. Copying writes
 * the link URL to the clipboard and shows a snackbar. Sharing navigates to the ShareInvitationLink
 * screen with the link as its argument. The snackbar manager and navigation are fetched from Koin
 * only inside the link branch, so they are resolved only while a link is present.
 */
package com.obledex.app.feature.user.actor.profile.ui

import android.content.Context
import android.content.res.Resources
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloSelectionDefaults
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.selected
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.formatElapsedTime
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.user.ui.profile.ui.UserProfileInvitation
import org.koin.compose.koinInject
import kotlin.time.Duration.Companion.milliseconds

/**
 * Nothing here is remembered, so the age and headline are recomputed against the current clock on
 * every recomposition.
 */
@Composable
internal fun ActorFooter(
    user: User,
    invitedBy: User?,
    invited: List<User>,
    actorLink: InvitationLink?,
    modifier: Modifier = Modifier,
) {
    val context: Context = LocalContext.current

    // When creationDate is null, the subtraction falls back to now minus now. That gives zero,
    // which always selects the new-account headline.
    val now = EloClock.currentTimeMillis()
    // The difference is a count of milliseconds, which is why it is converted with milliseconds
    // below rather than a nanosecond unit.
    val durationNS =
        now - (user.creationDate?.time ?: now)

    val duration = (durationNS).milliseconds
    // Whole days truncate. An account 36 hours old gives 1 and shows the new headline, while 50
    // hours gives 2 and shows the elapsed-days text. A creationDate in the future yields a
    // negative duration, which also counts as new.
    val headline = if (duration.inWholeDays < 2) {
        stringResource(id = com.obledex.app.feature.user.R.string.actor_profile_footer_headline_new)
    }
    else {
        stringResource(
            id = com.obledex.app.feature.user.R.string.actor_profile_footer_headline,
            context.formatElapsedTime(duration, TimeResolution.Days)
        )
    }

    Column(
        modifier = modifier
            .padding(horizontal = 30.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = headline,
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1
        )

        // The invitation block appears only if there is an inviter or at least one invitee. The
        // same user is passed as both of its first two arguments.
        if (invitedBy != null || invited.isNotEmpty()) {
            UserProfileInvitation(
                user,
                user,
                invitedBy,
                invited,
                modifier = Modifier
                    .padding(top = 20.dp)
            )
        }

        if (actorLink != null) {
            // These composition locals and the Koin lookup are read only on this branch, so their
            // reads are skipped when there is no link.
            val clipboardManager: ClipboardManager = LocalClipboardManager.current
            val snackbarManager: SnackbarManager = koinInject()
            val resources: Resources = LocalContext.current.resources
            Column(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth()
                    .selected(selected = true, color = EloSelectionDefaults.color())
                    .padding(vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally),
                    text = stringResource(id = com.obledex.app.feature.user.R.string.actor_profile_invtation_link),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.subtitle1
                )

                Text(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp)
                        .clickable(onClick = remember(
                            clipboardManager,
                            actorLink,
                            snackbarManager,
                            resources
                        ) {
                            {
                                clipboardManager.setText(AnnotatedString(actorLink.url))
                                // The string is loaded through Resources because this lambda runs
                                // on click, outside composition, where stringResource cannot be
                                // called.
                                snackbarManager.show(resources.getString(com.obledex.app.feature.user.R.string.user_profile_link_copied_to_clipboard))
                            }
                        }),
                    text = actorLink.url.removePrefix("https://"),
                    color = EloTheme.colors.primaryColor,
                    style = EloTheme.typography.body2
                )

                // Navigation is injected here beside the button that uses it, inside the same
                // link-only branch.
                val navigation: EloNavigation = koinInject()
                EloButton(
                    onClick = remember(navigation, actorLink) {
                        {
                            // The whole InvitationLink object is handed to the share screen, not
                            // just its URL.
                            navigation.navigate(
                                screenName = ScreenName.ShareInvitationLink,
                                args = ShareInvitationLinkArgs(
                                    actorLink
                                )
                            )
                        }
                    },
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .defaultMinSize(minWidth = 200.dp)
                ) { Text(text = stringResource(id = com.obledex.app.feature.user.R.string.user_profile_share_invitation_link)) }
            }
        }
    }
}
