/*
 * Shows a banner with the number of active matches for a game. Tapping the banner or its trailing
 * icon button opens the open-games screen for that game. The navigator is fetched from the Koin
 * root scope, not passed in. The headline text and the icon both depend on count.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.banner.DefaultBanner
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.android.drawable.IconCard
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import org.koin.core.context.GlobalContext

@Composable
fun GameProfileActiveMatches(
    gameId: String,
    count: Int,
    modifier: Modifier = Modifier,
) {
    // With no keys, remember runs the Koin lookup only on first composition, so recompositions
    // reuse that navigator; Koin's get throws if EloNavigation is not registered in the root
    // scope.
    val navigation = remember {
        GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    }

    // count is passed twice to quantityStringResource, once as the quantity and once as a further
    // argument.
    DefaultBanner(
        headline = quantityStringResource(R.plurals.game_profile_active_matches_banner_headline, count, count),
        subline = stringResource(R.string.game_profile_active_matches_banner_subline),
        modifier = modifier.clickableNoIndication {
            navigation.navigate(ScreenName.OpenGames, OpenGamesArgs.ForGame(gameId))
        }
    ) {
        // This button and the banner's click modifier make the same navigate call, so both taps
        // lead to the same screen.
        EloIconButton(
            painter = painterResource(IconCard.iconCardResId(count)),
            colors = EloButtonDefaults.secondaryButtonColors(),
            onClick = {
                navigation.navigate(ScreenName.OpenGames, OpenGamesArgs.ForGame(gameId))
            }
        )
    }
}
