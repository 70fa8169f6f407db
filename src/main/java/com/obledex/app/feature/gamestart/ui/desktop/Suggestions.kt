/*
 * Builds the suggestions section of the lazy list. It first adds an optional wide promoted item,
 * then lays out the suggested games in rows as wide as the window's maximum line span. Each item
 * injects EloNavigation from Koin and opens the game's profile on click.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStartGameColumned
import com.obledex.app.feature.gamestart.ui.gamestart.ui.PromotedGame
import org.koin.compose.koinInject

internal fun LazyListSpanScope.suggestions(
    actor: User,
    section: GamesSection.Suggestions,
    withVersion: Boolean,
) {
    // The promoted item is added only when a promoted game exists, and its key uses that game's
    // id.
    if (section.promoted != null) item(
        key = "suggestions:promoted:${section.promoted.gameId}",
        contentType = "promotion",
    ) {
        val navigator = koinInject<EloNavigation>()
        PromotedGame(
            game = section.promoted,
            actorUser = actor,
            modifier = Modifier
                .fillMaxWidth(
                    when (windowSizeClass.widthSizeClass) {
                        WindowWidthSizeClass.Medium -> 3f / 4f
                        WindowWidthSizeClass.Expanded -> 1f / 2f
                        else -> 1f
                    }
                )
                .padding(horizontal = if (windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact) 20.dp else 0.dp)
                .aspectRatio(16f / 9f * 2f),
            withVersion = withVersion,
            promotion = GameStartGame.Promotion.FirstGame(
                when {
                    // For "tictactoe" the first-game promotion gets a null name; any other game
                    // passes its package name.
                    section.promoted.gameId == "tictactoe" -> null
                    else -> section.promoted.gamePackage.name
                }
            ),
            onClick = {
                navigator.navigate(ScreenName.GameProfile, GameProfileArgs(section.promoted.gameId))
            },
        )
    }
    // Rows come from the default row provider, with the span capped by the window's maximum line
    // span.
    rows(GamesDefaults.defaultRowProvider(this), GamesDefaults.maxLineSpan(windowSizeClass)) {
        section.games.forEach { game ->
            item(
                key = "suggestions:${game.gameId}",
                contentType = "game"
            ) {
                val navigator = koinInject<EloNavigation>()
                // The badge is looked up by game id and is null when the section has no entry for
                // that game.
                val badge = section.badges[game.gameId]
                GameStartGameColumned(
                    game = game,
                    badge = badge,
                    withVersion = withVersion,
                    onClick = {
                        navigator.navigate(ScreenName.GameProfile, GameProfileArgs(game.gameId))
                    },
                )
            }
        }
    }
}
