/*
 * Adds a genre section to a span-aware lazy list. It shows a localized headline chosen by genre,
 * then the section's games as column-style tiles in rows sized by the window size class. The first
 * tile can span the whole row, and each tile opens its game's profile.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.core.components.navigator.GameProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameGenre
import com.obledex.app.feature.gamestart.ui.gamestart.ui.GameStartGameColumned

fun LazyListSpanScope.genre(
    section: GamesSection.Genre,
    withVersion: Boolean,
    withBigItem: Boolean = true,
) {
    item(
        key = "${section.genre.name}_headline",
        contentType = "headline",
    ) {
        // The exhaustive when means that a new GameGenre value does not compile until it is given
        // a headline here. Classics takes its string from the foundation module's resources.
        val sectionHeadline = when (section.genre) {
            GameGenre.ArcadeAndAction -> stringResource(R.string.game_start_section_arcade_and_action)
            GameGenre.DiceAndCards -> stringResource(R.string.game_start_section_dice_and_cards)
            GameGenre.PuzzleAndBoard -> stringResource(R.string.game_start_section_puzzle_and_board)
            GameGenre.WordAndTrivia -> stringResource(R.string.game_start_section_word_and_trivia)
            GameGenre.Classics -> stringResource(com.obledex.app.ui.foundation.R.string.game_category_classics)
        }
        Headline(
            sectionHeadline,
            modifier = Modifier.padding(vertical = 3.dp),
        )
    }
    val maxLineSpan = GamesDefaults.maxLineSpan(windowSizeClass)
    rows(GamesDefaults.defaultRowProvider(this), maxLineSpan) {
        for ((index, game) in section.games.withIndex()) {
            // Example: with maxLineSpan 4, the first game spans all 4 columns and the rest span 1
            // each. With withBigItem false, every game spans 1.
            val isBigItem = index == 0 && withBigItem
            // Prefixing with the genre name keeps keys unique across sections that might list the
            // same game.
            item(
                key = "${section.genre.name}:${game.gameId}",
                contentType = "game",
                spanCount = if (isBigItem) maxLineSpan else 1,
            ) {
                val navigation = LocalNavigator.current
                val badge = section.badges[game.gameId]
                // Only the full-width first tile gets 6dp of bottom spacing before the regular
                // tiles.
                val modifier = Modifier.padding(bottom = if (isBigItem) 6.dp else 0.dp)
                val onClick = remember(navigation, game) {
                    { navigation.navigate(ScreenName.GameProfile, GameProfileArgs(game.gameId)) }
                }
                GameStartGameColumned(
                    game = game,
                    badge = badge,
                    onClick = onClick,
                    modifier = modifier,
                    withVersion = withVersion,
                )
            }
        }
    }
}
