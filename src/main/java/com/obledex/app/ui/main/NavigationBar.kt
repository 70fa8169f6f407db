/*
 * Draws a full-width row of five equal-width tabs: games, groups, tournaments, friends and shop. A
 * tap on a tab sends its ScreenName to the Navigator injected from Koin. Badges come from the
 * state flow of a NavigationBarViewModel, which is obtained through rememberDisposable and so is
 * disposed when the bar leaves the composition. Each tab passes through the drawable-id overload
 * into the generic item, which places the icon and any badge above a one-line label. A tab is
 * selected when activeScreenName equals its ScreenName, so a null name selects no tab.
 */
package com.obledex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obledex.app.R
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.NotificationBadge
import com.obledex.app.compose.ui.badge
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.navigate
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.Disposable
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import org.koin.compose.koinInject

/**
 * Injects a [Disposable] from Koin, runs [init] on it and disposes it when it leaves the composition.
 */
@Composable
inline fun <reified T : Disposable> rememberDisposable(noinline init: (T) -> Unit = {}): T {
    val value = koinInject<T>()
    // The effect is keyed on the injected instance, so init runs once for each distinct instance
    // rather than on every recomposition. If a different instance is returned, the old one is
    // disposed before init runs on the new one.
    DisposableEffect(value) {
        init(value)
        onDispose { value.dispose() }
    }
    return value
}

/**
 * Takes the current screen name from the caller and holds no selection state of its own.
 */
@Composable
fun NavigationBar(
    activeScreenName: ScreenName?,
    modifier: Modifier = Modifier,
) {
    val navigator: Navigator = koinInject()
    // The default no-op init means the view model needs no setup here, and leaving the composition
    // calls its dispose.
    val viewModel: NavigationBarViewModel = rememberDisposable()
    // Each new value emitted by the view model's state triggers a recomposition that refreshes the
    // badges.
    val state by viewModel.state.collectAsState()

    Row(
        modifier = modifier
            .semantics { contentDescription = "NavigationBar" }
            .fillMaxWidth()
            .background(EloTheme.colors.baseColor),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every item gets weight(1f), so the five items split the row width equally. Because
        // clickable is applied after weight, the whole slice is tappable, not just the icon. Games
        // passes no badge, so it falls back to None.
        NavigationBarItem(
            icon = AssetsR.drawable.icon_dice,
            iconSelected = AssetsR.drawable.icon_dice_filled,
            label = stringResource(LegacyR.string.main_navigation_bar_games),
            selected = activeScreenName == ScreenName.Games,
            modifier = Modifier
                .weight(1f)
                .clickable { navigator.navigate(ScreenName.Games) },
        )
        NavigationBarItem(
            icon = AssetsR.drawable.icon_room,
            iconSelected = AssetsR.drawable.icon_room_filled,
            label = stringResource(LegacyR.string.main_navigation_bar_groups),
            selected = activeScreenName == ScreenName.Groups,
            modifier = Modifier
                .weight(1f)
                .clickable { navigator.navigate(ScreenName.Groups) },
            badge = state.groupsBadge,
        )
        NavigationBarItem(
            icon = AssetsR.drawable.icon_challenge,
            iconSelected = AssetsR.drawable.icon_challenge_filled,
            label = stringResource(LegacyR.string.main_navigation_bar_tournaments),
            selected = activeScreenName == ScreenName.Tournaments,
            modifier = Modifier
                .weight(1f)
                .clickable { navigator.navigate(ScreenName.Tournaments) },
            badge = state.tournamentsBadge,
        )
        NavigationBarItem(
            icon = AssetsR.drawable.icon_group,
            iconSelected = AssetsR.drawable.icon_friends_filled,
            label = stringResource(LegacyR.string.main_navigation_bar_friends),
            selected = activeScreenName == ScreenName.Friends,
            modifier = Modifier
                .weight(1f)
                .clickable { navigator.navigate(ScreenName.Friends) },
            badge = state.friendsBadge,
        )
        // The shop label is read from the app's own R rather than LegacyR. Its badge comes from
        // shopNotification, not from a field ending in Badge.
        NavigationBarItem(
            icon = AssetsR.drawable.icon_shop,
            iconSelected = AssetsR.drawable.icon_shop_filled,
            label = stringResource(R.string.main_navigation_bar_shop),
            selected = activeScreenName == ScreenName.Shop,
            modifier = Modifier
                .weight(1f)
                .clickable { navigator.navigate(ScreenName.Shop) },
            badge = state.shopNotification,
        )
    }
}

/**
 * Turns a pair of drawable ids into the icon lambda of the generic item below.
 */
@Composable
private fun NavigationBarItem(
    icon: Int,
    iconSelected: Int,
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    badge: NavigationBarViewModel.NotificationBadge = NavigationBarViewModel.NotificationBadge.None
) {
    // The painter is chosen from the outer selected, while the tint uses the lambda's isSelected.
    // The two always agree because the generic item calls icon(selected) with the same flag.
    NavigationBarItem(
        label = label,
        selected = selected,
        modifier = modifier,
        badge = badge,
    ) { isSelected ->
        Icon(
            painter = painterResource(if (selected) iconSelected else icon),
            tint = if (isSelected) EloTheme.colors.contentColor else EloTheme.colors.neutralDarkColor,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
    }
}

/**
 * Stacks the icon area and the label in a centered column. overlayContent is drawn last in the
 * outer Box, so it sits on top of both.
 */
@Composable
private fun NavigationBarItem(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    badge: NavigationBarViewModel.NotificationBadge = NavigationBarViewModel.NotificationBadge.None,
    overlayContent: @Composable BoxScope.() -> Unit = {},
    icon: @Composable (selected: Boolean) -> Unit
) {
    // The colors are read once here for the label. The badge branches read the theme directly.
    val colors = EloTheme.colors
    Box(
        modifier = modifier.fillMaxHeight()
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This full-width Box is what badges align against. With TopCenter and x = 10dp, a
            // 14dp dot's center lands 10dp right of the 24dp icon's center, which is 2dp inside
            // the icon's right edge. With y = -2dp the dot rises 2dp above the icon's top.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Fixing this box at 24dp keeps the label position the same whatever the icon
                // lambda draws.
                Box(
                    modifier = Modifier.size(24.dp)
                ) {
                    icon(selected)
                }
                // The when covers every badge value. None adds nothing, so the icon alone sets the
                // height.
                when (badge) {
                    NavigationBarViewModel.NotificationBadge.Free -> {
                        // Unlike the dot badges, this has no fixed size, so the pill grows with
                        // the width of its text.
                        FreeBadge(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(x = 10.dp, y = (-2).dp),
                        )
                    }

                    NavigationBarViewModel.NotificationBadge.Normal -> {
                        NotificationBadge(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(x = 10.dp, y = (-2).dp)
                                .size(14.dp)
                        )
                    }

                    // This uses the same geometry as Normal; only the fill color differs.
                    NavigationBarViewModel.NotificationBadge.Prioritize -> {
                        NotificationBadge(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(x = 10.dp, y = (-2).dp)
                                .size(14.dp),
                            color = EloTheme.colors.warningColor2
                        )
                    }

                    NavigationBarViewModel.NotificationBadge.Gift -> {
                        // Color.Unspecified keeps the drawable's own colors instead of tinting it.
                        // It is larger than the dots (18dp), tilted 10 degrees, and shifted to x =
                        // 8dp, y = -5dp.
                        Icon(
                            painter = painterResource(ShopR.drawable.giftbox),
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(x = 8.dp, y = (-5).dp)
                                .size(18.dp)
                                .rotate(10f),
                            contentDescription = null,
                            tint = Color.Unspecified,
                        )
                    }

                    NavigationBarViewModel.NotificationBadge.None -> {}
                }
            }
            // The label is limited to one line and ends with an ellipsis when too long. The 2dp
            // side padding stops neighbouring labels from touching, and its color follows the same
            // selected rule as the icon tint.
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 2.dp),
                color = if (selected) colors.contentColor else colors.neutralDarkColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.overlineBold.copy(fontSize = 11.sp)
            )
        }
        overlayContent()
    }
}

/**
 * The default parameters read the theme and string resources at each call. The badge modifier
 * comes before the padding, so the fill and its 2dp border enclose the padded text. By default the
 * border uses baseColor, the same color as the bar background.
 */
@Composable
private fun FreeBadge(
    modifier: Modifier = Modifier,
    text: String = stringResource(FoundationR.string.free_badge_label),
    textColor: Color = EloTheme.colors.baseColor,
    badgeColor: Color = EloTheme.colors.onlineColor,
    borderColor: Color = EloTheme.colors.baseColor,
) {
    Text(
        text = text,
        modifier = modifier
            .badge(
                color = badgeColor,
                border = 2.dp,
                borderColor = borderColor,
                shape = EloShapes.badge
            )
            .padding(horizontal = 4.dp, vertical = 2.dp),
        color = textColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.overlineBold,
    )
}
