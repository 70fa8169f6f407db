/*
 * Adds the variety section to a spanned lazy list: a headline item, then game cards laid out in
 * rows whose padding and per-row count come from GamesDefaults. Tapping a card opens that game's
 * profile screen.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStartGameColumned

@Suppress("ktlint:standard:function-naming")
internal val VarietyHeadlineItem: @Composable LazyItemScope.() -> Unit = {
    Headline(
        stringResource(R.string.variety_headline),
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 3.dp)
    )
}

/**
 * withVersion is passed unchanged to every game card.
 */
fun LazyListSpanScope.variety(section: GamesSection.Variety, withVersion: Boolean) {
    item("variety:headline", "headline", VarietyHeadlineItem)
    // Two items per row on Compact widths, three on Medium and Expanded.
    val maxLineSpan = GamesDefaults.maxLineSpan(windowSizeClass)
    rows(
        GamesDefaults.defaultRowProvider(this),
        maxLineSpan
    ) {
        // Each game becomes one item keyed by its id with content type game, and its badge lookup
        // may return null.
        section.games.forEachIndexed { _, game ->
            item("variety:${game.gameId}", "game") {
                val navigation = LocalNavigator.current
                val badge = section.badges[game.gameId]
                GameStartGameColumned(
                    game,
                    badge,
                    withVersion = withVersion
                ) {
                    // Navigates to the profile screen with only the game id as its argument.
                    navigation.navigate(ScreenName.GameProfile, GameProfileArgs(game.gameId))
                }
            }
        }
    }
}
