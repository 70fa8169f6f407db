/*
 * Shows a banner stating how many active matches a game has, with a headline that changes with
 * count. Tapping the banner body or its icon button opens the open-games screen filtered to
 * gameId. Navigation is injected through Koin.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.banner.DefaultBanner
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.android.drawable.IconCard
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import org.koin.compose.koinInject

@Composable
fun ActiveMatchesBanner(
    gameId: String,
    count: Int,
    modifier: Modifier = Modifier,
) {
    // Navigation comes from Koin rather than a parameter, so previews or tests need a Koin context
    // that provides EloNavigation.
    val navigation: EloNavigation = koinInject()
    // count is passed twice, following the Android plurals pattern: first to pick the quantity
    // form, then as the format argument.
    DefaultBanner(
        headline = quantityStringResource(R.plurals.game_profile_active_matches_banner_headline, count, count),
        subline = stringResource(R.string.game_profile_active_matches_banner_subline),
        modifier = modifier.clickableNoIndication {
            navigation.navigate(ScreenName.OpenGames, args = OpenGamesArgs.ForGame(gameId))
        },
    ) {
        // The icon is picked from count through IconCard. Its click repeats the banner's
        // navigation, so both tap targets lead to the same screen.
        EloIconButton(
            painter = painterResource(id = IconCard.iconCardResId(count)),
            onClick = {
                navigation.navigate(ScreenName.OpenGames, args = OpenGamesArgs.ForGame(gameId))
            },
            colors = EloButtonDefaults.secondaryButtonColors(),
        )
    }
}
