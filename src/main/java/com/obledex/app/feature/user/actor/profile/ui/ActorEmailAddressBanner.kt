/*
 * Draws a warning banner asking the user to secure their account by email, with the subline chosen
 * from the state of the given MailAddress. The banner surface and its round icon button both call
 * the same onClick.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.banner.DefaultBanner
import com.obledex.app.feature.settings.domain.model.MailAddress
import com.obledex.app.feature.user.R

@Composable
fun ActorEmailAddressBanner(
    mailAddress: MailAddress?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    DefaultBanner(
        modifier = modifier.clickable { onClick() },
        headline = stringResource(id = R.string.actor_profile_unsafe_account_headline),
        subline = when {
            // Checked first: a null mailAddress, or one whose address is null or blank, shows the
            // add-address text even when hardBounce is set.
            mailAddress?.address.isNullOrBlank() -> stringResource(id = R.string.actor_profile_unsafe_account_add_email_address)
            // Reached only with a non-blank address, so hardBounce true asks for an update, and
            // anything else falls through to the verify text.
            mailAddress?.hardBounce == true -> stringResource(id = R.string.actor_profile_unsafe_account_update_email_address)
            else -> stringResource(id = R.string.actor_profile_unsafe_account_verify_email_address)
        },
        backgroundColor = EloTheme.colors.warningColor2,
        contentColor = EloTheme.colors.baseColor,
        icon = {
            FloatingActionButton(
                modifier = Modifier.size(40.dp),
                onClick = { onClick() },
                shape = CircleShape,
                backgroundColor = EloTheme.colors.baseColor
            ) {

            }
        }
    )
}
