/*
 * Shows a premium-styled banner whose wording depends on whether the actor has Elo Plus. The
 * headline and subline are chosen separately, and every variant routes the user to the
 * Subscription screen. Non-Plus users also get an info icon button that leads to the same screen.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.banner.DefaultBanner
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.ui.assets.R as UiR
import org.koin.compose.koinInject
import java.util.Date

@Composable
fun GamePreviewBanner(actorIsEloPlus: Boolean, gameName: String, startDate: Date, modifier: Modifier = Modifier) {
    // The navigator comes from Koin and is shared by the banner tap and the icon tap.
    val navigation = koinInject<EloNavigation>()
    // Only the Plus headline formats startDate into its string; the basic headline takes no
    // arguments.
    val headline = if (actorIsEloPlus) {
        stringResource(R.string.game_profile_preview_banner_headline_elo_plus, startDate)
    } else {
        stringResource(R.string.game_profile_preview_banner_headline_basic)
    }
    // The arguments are crossed relative to the headline: the Plus subline takes gameName, while
    // the basic subline takes startDate.
    val subline = if (actorIsEloPlus) {
        stringResource(R.string.game_profile_preview_banner_subline_elo_plus, gameName)
    } else {
        stringResource(R.string.game_profile_preview_banner_subline_basic, startDate)
    }
    // A left-to-right gradient from premiumColor1 to premiumColor2, so it stretches with the
    // banner's width.
    val backgroundBrush = Brush.horizontalGradient(
        listOf(
            EloTheme.colors.premiumColor1, EloTheme.colors.premiumColor2
        )
    )
    DefaultBanner(headline = headline,
        subline = subline,
        modifier = modifier.clickableNoIndication {
            // Tapping anywhere on the banner opens Subscription without a ripple, whichever
            // variant is shown.
            navigation.navigate(ScreenName.Subscription)
        },
        background = backgroundBrush,
        contentColor = EloTheme.colors.premiumContentColor,
        icon = if (actorIsEloPlus) null else {
            { EloIconButton(painterResource(UiR.drawable.icon_info), onClick = {
                navigation.navigate(ScreenName.Subscription)
            }, colors = EloButtonDefaults.secondaryButtonColors()) }
        })
}
