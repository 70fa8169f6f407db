/*
 * Shows a user's avatar followed by a short label, in a row with 12 dp spacing and vertical
 * centering. Tapping the avatar opens the actor profile screen through a navigator taken from
 * Koin. The actor's premium flag decides both the avatar border color and which label is shown.
 */
package com.obledex.app.compose.ui.actor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.badge
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.ui.foundation.R

import org.koin.compose.koinInject

@Composable
fun ActorProfileItem(
    actor: User,
    modifier: Modifier = Modifier,
) {
    // The navigator is resolved during composition and captured by the click lambda below, so
    // callers pass only the user and a modifier.
    val navigation = koinInject<EloNavigation>()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val avatarUrl = actor.avatarURL
        // Premium users get a 2 dp border in premiumColor1; for everyone else the color is
        // Color.Unspecified.
        Avatar(
            url = avatarUrl,
            modifier = Modifier
                .size(30.dp)
                .semantics {
                    // The same "Actor Profile" text and button role are also given to the click
                    // modifier.
                    contentDescription = "Actor Profile"
                    this.role = Role.Button
                }
                .clickableNoIndication(
                    role = Role.Button,
                    onClickLabel = "Actor Profile"
                ) {
                    // The destination is picked by screen name alone; no actor data goes with it.
                    navigation.navigate(ScreenName.ActorProfile)
                },
            decorationUrl = DecorationAssetUrls.avatarDecorationUrl(actor.avatarDecorationAsset),
            borderWidth = 2.dp,
            borderColor = if (actor.premium) EloTheme.colors.premiumColor1 else Color.Unspecified,
        )
        // The label is chosen by premium status alone.
        if (actor.premium) {
            // Because padding follows badge in the modifier chain, the 6 dp by 2 dp inset lies
            // inside whatever the badge modifier draws.
            Text(
                text = stringResource(R.string.elo_plus_label),
                style = EloTheme.typography.overlineBold,
                color = EloTheme.colors.premiumContentColor,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .badge(EloTheme.colors.premiumColor1, shape = TitleShape)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
        } else {
            // Non-premium users see the default_username_you string in contentColor, with no
            // badge.
            Text(
                text = stringResource(R.string.default_username_you),
                style = EloTheme.typography.overlineBold,
                color = EloTheme.colors.contentColor,
            )
        }
    }
}
