/*
 * Maps game categories to string resources and turns a category list into localized labels.
 * Unmapped categories are dropped. Categories in GameCategory.flowValues are also dropped unless
 * withFlowTags is set; with the flag they are sorted first and limit is given 3 instead of 1000.
 * asString joins the default form.
 */
package com.obledex.app.core.utils

import android.content.Context
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.ui.foundation.R

/**
 * Built once, on first use. A category missing here gets no label at all.
 */
private val gameCategoryResIds: Map<GameCategory, Int> by lazy {
    mapOf(
        GameCategory.Action to R.string.game_category_action,
        GameCategory.Adventure to R.string.game_category_adventure,
        GameCategory.Arcade to R.string.game_category_arcade,
        GameCategory.Board to R.string.game_category_board,
        GameCategory.Card to R.string.game_category_card,
        GameCategory.Casino to R.string.game_category_casino,
        GameCategory.Dice to R.string.game_category_dice,
        GameCategory.Educational to R.string.game_category_educational,
        GameCategory.Family to R.string.game_category_family,
        GameCategory.Kids to R.string.game_category_kids,
        GameCategory.Music to R.string.game_category_music,
        GameCategory.Puzzle to R.string.game_category_puzzle,
        GameCategory.Racing to R.string.game_category_racing,
        GameCategory.RolePlaying to R.string.game_category_role_playing,
        GameCategory.Simulation to R.string.game_category_simulation,
        GameCategory.Sports to R.string.game_category_sports,
        GameCategory.Strategy to R.string.game_category_strategy,
        GameCategory.Trivia to R.string.game_category_trivia,
        GameCategory.Word to R.string.game_category_word,
        GameCategory.Classics to R.string.game_category_classics,
        GameCategory.Intense to R.string.game_category_intense,
        GameCategory.Think to R.string.game_category_think,
        GameCategory.Fast to R.string.game_category_fast,
        GameCategory.Long to R.string.game_category_long
    )
}

/**
 * -1 marks an unmapped category; localized filters these out before calling getString, which would
 * fail on an invalid id.
 */
private fun GameCategory.resId(): Int =
    gameCategoryResIds[this] ?: -1

/**
 * compareValues orders false before true, so flow categories sort first. sortedWith is stable, so
 * for [A, F, B] with only F a flow value the order becomes [F, A, B].
 */
fun List<GameCategory>.localized(context: Context, withFlowTags: Boolean = false): List<CharSequence> =
    filter { it.resId() != -1 }
        .filter { withFlowTags || it !in GameCategory.flowValues }
        .sortedWith { o1, o2 ->
            compareValues(
                o1 !in GameCategory.flowValues, o2 !in GameCategory.flowValues
            )
        }
        .limit(if (withFlowTags) 3 else 1000)
        .map { context.getString(it.resId()) }

/**
 * The localized categories in one line, e.g. "Board, Card".
 */
fun List<GameCategory>.asString(context: Context): String = localized(context).joinToString(", ")
