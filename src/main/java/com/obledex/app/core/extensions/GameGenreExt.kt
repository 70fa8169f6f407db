package com.obledex.app.core.extensions

import android.content.Context
import com.obledex.app.core.business.gamepackage.GameGenre
import com.obledex.app.ui.foundation.R

/**
 * This when is exhaustive, so adding a genre will not compile until it gets a title. Classics uses
 * a category string rather than a genre string.
 */
fun GameGenre.title(context: Context) = when (this) {
    GameGenre.ArcadeAndAction -> context.getString(R.string.game_genre_arcade_and_action)
    GameGenre.DiceAndCards -> context.getString(R.string.game_genre_dice_and_cards)
    GameGenre.PuzzleAndBoard -> context.getString(R.string.game_genre_puzzle_and_board)
    GameGenre.WordAndTrivia -> context.getString(R.string.game_genre_word_and_trivia)
    GameGenre.Classics -> context.getString(R.string.game_category_classics)
}
