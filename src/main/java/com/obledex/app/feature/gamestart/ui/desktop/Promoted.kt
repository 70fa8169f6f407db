/*
 * Adds one lazy-list item per promoted game, each spanning the maximum line width. A click opens
 * that game's profile through the navigator.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.ui.gamestart.ui.PromotedGame

internal fun LazyListSpanScope.promoted(
    section: GamesSection.Promoted,
    withVersion: Boolean,
) {
    // Item keys come from the package id, and lazy lists require unique keys, so two entries with
    // the same package id would collide.
    section.games.forEach { promoted ->
        item(
            key = "promoted:${promoted.gamePackage.id}",
            contentType = "promoted",
        ) {
            val navigator = LocalNavigator.current
            PromotedGame(
                promoted,
                true,
                modifier = GamesDefaults.maxLineSpanItemModifier(windowSizeClass),
                withVersion = withVersion,
                onClick = { navigator.navigate(ScreenName.GameProfile, GameProfileArgs(promoted.gameId)) },
            )
        }
    }
}
