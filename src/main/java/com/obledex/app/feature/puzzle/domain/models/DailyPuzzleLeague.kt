/*
 * Defines the daily-puzzle leagues with the stars and puzzle trophies each one offers, and decides
 * moves between them: next derives the following league from the trophy won, and change labels a
 * move against the previous league.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.feature.tournament.domain.models.Trophy

enum class DailyPuzzleLeague(
    val stars: List<DailyPuzzleStar>,
    val trophies: List<Trophy>,
) {
    Silver(
        listOf(DailyPuzzleStar.Blue, DailyPuzzleStar.Silver),
        listOf(Trophy.BluePuzzle, Trophy.SilverPuzzle)
    ),
    Gold(
        listOf(DailyPuzzleStar.Blue, DailyPuzzleStar.Silver, DailyPuzzleStar.Gold),
        listOf(Trophy.BluePuzzle, Trophy.SilverPuzzle, Trophy.GoldPuzzle)
    ),
    Ruby(
        listOf(DailyPuzzleStar.Silver, DailyPuzzleStar.Gold, DailyPuzzleStar.Ruby),
        listOf(Trophy.SilverPuzzle, Trophy.GoldPuzzle, Trophy.RubyPuzzle)
    );

    /**
     * Trophies are listed lowest first, so the last entry is the best one the league awards, e.g.
     * RubyPuzzle for Ruby.
     */
    fun topTrophy(): Trophy = trophies.last()

    /**
     * Compares ordinals, which follow the declaration order Silver, Gold, Ruby; having no previous
     * league counts as a promotion, and the same league gives null.
     */
    fun change(previous: DailyPuzzleLeague?): Change? {
        return if (previous == null) {
            Change.Promotion(this)
        } else if (previous.ordinal == ordinal) {
            null
        } else if (previous.ordinal < ordinal) {
            Change.Promotion(this)
        } else {
            Change.Relegation(this)
        }
    }

    /**
     * Winning the league's top trophy lifts Silver or Gold one league, and no trophy drops Ruby or
     * Gold one league; any other case, e.g. Silver without a trophy, gives null.
     */
    fun next(trophy: Trophy?) =
        when (this) {
            Silver if trophy == Trophy.SilverPuzzle -> Gold
            Gold if trophy == Trophy.GoldPuzzle -> Ruby
            Ruby if trophy == null -> Gold
            Gold if trophy == null -> Silver
            else -> null
        }

    sealed class Change {
        abstract val next: DailyPuzzleLeague

        data class Promotion(override val next: DailyPuzzleLeague) : Change()
        data class Relegation(override val next: DailyPuzzleLeague) : Change()
    }

    companion object {
        val allTrophies = mapOf(
            Silver to listOf(Trophy.BluePuzzle, Trophy.SilverPuzzle),
            Gold to listOf(Trophy.BluePuzzle, Trophy.SilverPuzzle, Trophy.GoldPuzzle),
            Ruby to listOf(Trophy.BluePuzzle, Trophy.SilverPuzzle, Trophy.GoldPuzzle, Trophy.RubyPuzzle),
        )

        fun parse(value: String): DailyPuzzleLeague? = when (value) {
            "Silver" -> Silver
            "Gold" -> Gold
            "Ruby" -> Ruby
            else -> null
        }
    }
}
