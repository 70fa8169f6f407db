/*
 * Shows a banner that invites the user to bookmark a game, with gameName inserted into the subline
 * resource string. A favorite icon button sits inside the banner. The button and the banner itself
 * both call the same onClick.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.banner.DefaultBanner
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.feature.gamestart.R

@Composable
internal fun SetGameBookmarkBanner(
    gameName: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {

    // The banner is clickable through clickableNoIndication, so tapping anywhere on it calls
    // onClick.
    DefaultBanner(
        headline = stringResource(R.string.game_profile_set_game_bookmark_banner_headline),
        subline = stringResource(R.string.game_profile_set_game_bookmark_banner_subline, gameName),
        modifier = modifier
            .clickableNoIndication { onClick() },
        backgroundColor = EloTheme.colors.secondaryLightColor,
        contentColor = EloTheme.colors.contentColor,
    ) {
        // The button takes onClick directly, so pressing it does the same as tapping the banner.
        EloIconButton(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_favorite),
            onClick = onClick,
            colors = EloButtonDefaults.secondaryButtonColors(),
        )
    }
}
