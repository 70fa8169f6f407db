/*
 * Defines five game genres as named singletons, each grouping one or two package categories, plus
 * a list of all genres and a category-to-genre lookup.
 */
package com.obledex.app.feature.gamestart.domain.models

import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.json.EnumClass

sealed class GameGenre(override val name: String) : EnumClass {

    object ArcadeAndAction : GameGenre("arcade&action")

    object DiceAndCards : GameGenre("dice&card")

    object PuzzleAndBoard : GameGenre("puzzle&board")

    object WordAndTrivia : GameGenre("word&trivia")

    object Classics : GameGenre("classics")

    /**
     * Equality checks only the concrete class and the name string.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as GameGenre
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int = name.hashCode()

    /**
     * Prints the object's class name, e.g. DiceAndCards, not its name value dice&card.
     */
    override fun toString(): String = javaClass.simpleName

    companion object {

        val values: List<GameGenre> by lazy {
            listOf(
                ArcadeAndAction,
                DiceAndCards,
                PuzzleAndBoard,
                WordAndTrivia,
                Classics
            )
        }

        /**
         * Categories without an entry here return null, and callers then fall back to
         * ArcadeAndAction.
         */
        val mapping: Map<GameCategory, GameGenre> = mapOf(
            GameCategory.Arcade to ArcadeAndAction,
            GameCategory.Action to ArcadeAndAction,
            GameCategory.Dice to DiceAndCards,
            GameCategory.Card to DiceAndCards,
            GameCategory.Puzzle to PuzzleAndBoard,
            GameCategory.Board to PuzzleAndBoard,
            GameCategory.Word to WordAndTrivia,
            GameCategory.Trivia to WordAndTrivia,
            GameCategory.Classics to Classics
        )
    }
}
