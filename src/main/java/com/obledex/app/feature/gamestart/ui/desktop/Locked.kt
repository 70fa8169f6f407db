/*
 * Adds the locked games section to a span-based lazy list. It emits a headline item, then lays out
 * one item per game in rows whose span comes from the window size class. Keys combine the
 * "locked:" prefix with the game id, so every game id in section.games needs to be unique.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStartGameColumned

internal fun LazyListSpanScope.locked(
    section: GamesSection.Locked,
    withVersion: Boolean,
) {
    item(key = "locked:headline", contentType = "headline", content = lockedSectionHeader)

    // windowSizeClass comes from the receiving LazyListSpanScope, so the row span follows the
    // current window size.
    val lineSpan = GamesDefaults.maxLineSpan(windowSizeClass)
    rows(GamesDefaults.defaultRowProvider(this), lineSpan) {
        section.games.forEach { game ->
            item(
                key = "locked:${game.gameId}",
                contentType = "game",
            ) {
                // If the badges map has no entry for this game id, the lookup returns null.
                val badge = section.badges[game.gameId]

                // Locked games do nothing when clicked
                val onGameClick = remember { {} }

                GameStartGameColumned(
                    game = game,
                    badge = badge,
                    withVersion = withVersion,
                    onClick = onGameClick,
                )
            }

        }
    }
}
