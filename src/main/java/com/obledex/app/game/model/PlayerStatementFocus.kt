/*
 * Tags for the rule in PlayerStatement.create that chose a statement. Each subtype is a stateless
 * singleton, so cases can be compared by identity or matched in an exhaustive when.
 */
package com.obledex.app.game.model

sealed class PlayerStatementFocus {
    object Newbie1: PlayerStatementFocus()
    object Newbie2: PlayerStatementFocus()
    object Newbie3: PlayerStatementFocus()
    object Newbie4: PlayerStatementFocus()
    object GameOfTheWeek1: PlayerStatementFocus()
    object GameOfTheWeek2: PlayerStatementFocus()
    object HighMatchCount1: PlayerStatementFocus()
    object HighMatchCount2: PlayerStatementFocus()
    object HighMatchCount3: PlayerStatementFocus()
    object EloScore1: PlayerStatementFocus()
    object EloScore2: PlayerStatementFocus()
    object EloScore3: PlayerStatementFocus()
    object EloScore4: PlayerStatementFocus()
    object Rookie1: PlayerStatementFocus()
    object FirstSeriesMatch: PlayerStatementFocus()
    object Friend: PlayerStatementFocus()

    /**
     * Returns the bare class name, such as "EloScore3", instead of the default object text with a
     * hash.
     */
    override fun toString(): String {
        return this::class.java.simpleName
    }
}
