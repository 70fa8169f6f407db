/*
 * Maps each GameGenre to localized text from string resources in the given Context, either as a
 * full title, a short label, or a ListDivider headed by the full title.
 */
package com.obledex.app.core.extensions

import android.content.Context
import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.core.models.list.ListDivider
import com.obledex.app.ui.foundation.R

/**
 * The when is an expression without else, so it must name every genre and a new genre fails to
 * compile until it gets a string.
 */
fun GameGenre.title(context: Context) = when (this) {
    GameGenre.ArcadeAndAction -> context.getString(R.string.game_genre_arcade_and_action)
    GameGenre.DiceAndCards -> context.getString(R.string.game_genre_dice_and_cards)
    GameGenre.PuzzleAndBoard -> context.getString(R.string.game_genre_puzzle_and_board)
    GameGenre.WordAndTrivia -> context.getString(R.string.game_genre_word_and_trivia)
    GameGenre.Classics -> context.getString(R.string.game_category_classics)
}

/**
 * The short form of [title], for small labels.
 */
fun GameGenre.shortTitle(context: Context) = when (this) {
    GameGenre.ArcadeAndAction -> context.getString(R.string.game_genre_arcade_and_action_short)
    GameGenre.DiceAndCards -> context.getString(R.string.game_genre_dice_and_cards_short)
    GameGenre.PuzzleAndBoard -> context.getString(R.string.game_genre_puzzle_and_board_short)
    GameGenre.WordAndTrivia -> context.getString(R.string.game_genre_word_and_trivia_short)
    // Classics has no short string and reuses the category string used by title.
    GameGenre.Classics -> context.getString(R.string.game_category_classics)
}

/**
 * A list divider headed by the genre's [title].
 */
fun GameGenre.toListDivider(context: Context) = ListDivider(headline = title(context))
