/*
 * Adds the exotic games section to a span-aware lazy list. It emits a headline item, then one
 * column-style tile per game, packed into rows whose maximum span comes from the window size
 * class. Tapping a tile navigates to that game's profile.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStartGameColumned

fun LazyListSpanScope.exotic(section: GamesSection.Exotic, withVersion: Boolean) {
    item(
        key = "exotic_headline",
        contentType = "headline",
    ) {
        Headline(stringResource(R.string.game_start_section_exotics))
    }
    val maxLineSpan = GamesDefaults.maxLineSpan(windowSizeClass)
    rows(GamesDefaults.defaultRowProvider(this), maxLineSpan) {
        for (game in section.games) {
            // The "exotic:" prefix keeps this key distinct from the same game's key in a genre or
            // other section of the same list, since lazy-list keys must be unique.
            item(key = "exotic:${game.gameId}", contentType = "game") {
                val navigation = LocalNavigator.current
                val badge = section.badges[game.gameId]
                // Keyed on navigation and game, so the click lambda is rebuilt only when either
                // changes and the tile is not recomposed for a new lambda on every pass.
                val onClick = remember(navigation, game) {
                    { navigation.navigate(ScreenName.GameProfile, GameProfileArgs(game.gameId)) }
                }
                GameStartGameColumned(game = game, badge = badge, onClick = onClick, withVersion = withVersion)
            }
        }
    }
}
