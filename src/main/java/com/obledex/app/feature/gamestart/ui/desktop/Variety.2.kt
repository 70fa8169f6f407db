package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStartGameColumned

fun LazyListSpanScope.variety(section: GamesSection.Variety, withVersion: Boolean) {
    item("variety:headline", "headline") {
        Headline(stringResource(R.string.games_variety_section_headline))
    }
    // The span limit for each row depends on the current window size class.
    val maxLineSpan = GamesDefaults.maxLineSpan(windowSizeClass)
    rows(
        GamesDefaults.defaultRowProvider(this),
        maxLineSpan
    ) {
        section.games.forEachIndexed { _, game ->
            item("variety:${game.gameId}", "game") {
                val navigation = LocalNavigator.current
                // A game with no entry in badges gets a null badge.
                val badge = section.badges[game.gameId]
                GameStartGameColumned(
                    game,
                    badge,
                    withVersion = withVersion
                ) {
                    navigation.navigate(ScreenName.GameProfile, GameProfileArgs(game.gameId))
                }
            }
        }
    }
}
