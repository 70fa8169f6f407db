/*
 * Groups categories into five broader genres, each an object with a lowercase key name. Equality
 * and hashing go by class and name. The companion supplies an ordered list of genres and the
 * category-to-genre table read by the genre extensions.
 */
package com.obledex.app.core.business.gamepackage

import com.obledex.app.core.json.EnumClass

public sealed class GameGenre(override val name: String) : EnumClass {
    public object Classics : GameGenre("classics")
    public object ArcadeAndAction : GameGenre("arcade&action")
    public object PuzzleAndBoard : GameGenre("puzzle&board")
    public object DiceAndCards : GameGenre("dice&card")
    public object WordAndTrivia : GameGenre("word&trivia")

    /**
     * This prints the object's class name, for example "ArcadeAndAction", not the name key
     * "arcade&action".
     */
    public override fun toString(): String = this::class.java.simpleName
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (this::class.java != other?.javaClass) return false

        other as GameGenre

        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
    override fun compareTo(other: EnumClass): Int {
        return super.compareTo(other)
    }

    public companion object {
        public val values: List<GameGenre> by lazy {
            listOf(ArcadeAndAction, DiceAndCards, PuzzleAndBoard, WordAndTrivia, Classics)
        }

        /**
         * Nine categories have entries here; any other, Unknown included, has none, and callers
         * fall back to a default.
         */
        public val mapping: Map<GameCategory, GameGenre> = mapOf(
            GameCategory.Arcade to ArcadeAndAction,
            GameCategory.Action to ArcadeAndAction,
            GameCategory.Dice to DiceAndCards,
            GameCategory.Card to DiceAndCards,
            GameCategory.Puzzle to PuzzleAndBoard,
            GameCategory.Board to PuzzleAndBoard,
            GameCategory.Word to WordAndTrivia,
            GameCategory.Trivia to WordAndTrivia,
            GameCategory.Classics to Classics,
        )
    }

}
