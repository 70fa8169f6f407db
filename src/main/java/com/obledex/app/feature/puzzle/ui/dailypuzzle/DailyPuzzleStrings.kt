/*
 * Turns daily puzzle stars, puzzle trophies, scores and leaderboard limits into localized text for
 * Compose screens. Every function is @Composable because it reads resources through LocalContext,
 * stringResource or quantityStringResource, so it can only be called during composition.
 * Adjectives come from string arrays indexed by enum ordinal, nouns from four fixed colour
 * strings, and score texts from plural resources picked by PointsUnit and by whether RankingType
 * is HighscoreMin, where lower scores rank better. Any unit not matched explicitly falls back to
 * the points variant, and unmatched or null stars and trophies give an empty string.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.obledex.app.feature.tournament.domain.models.Trophy

object DailyPuzzleStrings {
    @Composable
    fun adjective(star: DailyPuzzleStar): String {
        // None has no adjective. Every other star reads puzzle_star_adjectives at its ordinal
        // minus one, so the array order must follow the enum order after None; for example, a star
        // with ordinal 3 reads entry 2.
        return when (star) {
            DailyPuzzleStar.None -> ""
            else -> LocalContext.current.resources.getStringArray(R.array.puzzle_star_adjectives)[star.ordinal - 1]
        }
    }

    @Composable
    fun adjective(trophy: Trophy?, strong: Boolean = true): String {
        // A null trophy or one that is not a puzzle trophy reaches the else branch and returns an
        // empty string.
        return when (trophy) {
            Trophy.BluePuzzle, Trophy.SilverPuzzle, Trophy.GoldPuzzle, Trophy.RubyPuzzle -> {
                // strong defaults to true, so callers get the strong array unless they pass false;
                // both arrays are indexed the same way.
                val array = if (strong) {
                    LocalContext.current.resources.getStringArray(R.array.trophy_adjectives_strong)
                } else {
                    LocalContext.current.resources.getStringArray(R.array.trophy_adjectives_weak)
                }

                // The index is the offset from BluePuzzle, so each array needs one entry per
                // puzzle trophy in enum order; a trophy three ordinals after BluePuzzle reads
                // entry 3.
                array[trophy.ordinal - Trophy.BluePuzzle.ordinal]
            }

            else -> ""
        }
    }

    @Composable
    fun noun(trophy: Trophy?) = when (trophy) {
        Trophy.BluePuzzle -> stringResource(R.string.daily_puzzle_blue)
        Trophy.SilverPuzzle -> stringResource(R.string.daily_puzzle_silver)
        Trophy.GoldPuzzle -> stringResource(R.string.daily_puzzle_gold)
        Trophy.RubyPuzzle -> stringResource(R.string.daily_puzzle_ruby)
        else -> ""
    }

    @Composable
    fun noun(star: DailyPuzzleStar?) = when (star) {
        DailyPuzzleStar.Ruby -> stringResource(R.string.daily_puzzle_ruby)
        DailyPuzzleStar.Gold -> stringResource(R.string.daily_puzzle_gold)
        DailyPuzzleStar.Silver -> stringResource(R.string.daily_puzzle_silver)
        DailyPuzzleStar.Blue -> stringResource(R.string.daily_puzzle_blue)
        else -> ""
    }

    @Composable
    fun points(points: Int, pointsUnit: PointsUnit) = quantityStringResource(
        when (pointsUnit) {
            PointsUnit.Attempts -> R.plurals.tournament_match_finished_daily_puzzle_headline_attempts
            PointsUnit.Turns -> R.plurals.tournament_match_finished_daily_puzzle_headline_turns
            PointsUnit.Seconds -> R.plurals.tournament_match_finished_daily_puzzle_headline_seconds
            else -> R.plurals.tournament_match_finished_daily_puzzle_headline_points
        }, points,
        points
    )

    @Composable
    fun firstStar(points: Int, pointsUnit: PointsUnit, rankingType: RankingType) = quantityStringResource(
        if (rankingType == RankingType.HighscoreMin) {
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.tournament_match_finished_daily_puzzle_first_star_less_points
                PointsUnit.Turns -> R.plurals.tournament_match_finished_daily_puzzle_first_star_less_turns
                PointsUnit.Seconds -> R.plurals.tournament_match_finished_daily_puzzle_first_star_less_seconds
                else -> R.plurals.tournament_match_finished_daily_puzzle_first_star_less_points
            }
        } else {
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.tournament_match_finished_daily_puzzle_first_star_more_attempts
                PointsUnit.Turns -> R.plurals.tournament_match_finished_daily_puzzle_first_star_more_turns
                PointsUnit.Seconds -> R.plurals.tournament_match_finished_daily_puzzle_first_star_more_seconds
                else -> R.plurals.tournament_match_finished_daily_puzzle_first_star_more_points
            }
        }, points,
        points,
        LocalContext.current.resources.getStringArray(R.array.puzzle_star_adjectives)[0]
    )

    @Composable
    fun nextStar(nextStar: DailyPuzzleStar, pointsNextStar: Int, pointsUnit: PointsUnit, rankingType: RankingType) = quantityStringResource(
        if (rankingType == RankingType.HighscoreMin) {
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.tournament_match_finished_daily_puzzle_next_star_less_attempts
                PointsUnit.Turns -> R.plurals.tournament_match_finished_daily_puzzle_next_star_less_turns
                PointsUnit.Seconds -> R.plurals.tournament_match_finished_daily_puzzle_next_star_less_seconds
                else -> R.plurals.tournament_match_finished_daily_puzzle_next_star_less_points
            }
        } else {
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.tournament_match_finished_daily_puzzle_next_star_more_attempts
                PointsUnit.Turns -> R.plurals.tournament_match_finished_daily_puzzle_next_star_more_turns
                PointsUnit.Seconds -> R.plurals.tournament_match_finished_daily_puzzle_next_star_more_seconds
                else -> R.plurals.tournament_match_finished_daily_puzzle_next_star_more_points
            }
        }, if (rankingType == RankingType.HighscoreMin) -pointsNextStar else pointsNextStar,
        if (rankingType == RankingType.HighscoreMin) -pointsNextStar else pointsNextStar,
        LocalContext.current.resources.getStringArray(R.array.puzzle_star_adjectives)[listOf(
            DailyPuzzleStar.Blue, DailyPuzzleStar.Silver, DailyPuzzleStar.Gold, DailyPuzzleStar.Ruby
        ).indexOf(nextStar)]
    )

    @Composable
    fun topPointsLimit(topPointsLimit: Int, pointsUnit: PointsUnit, rankingType: RankingType, lowerPointsLimit: Int? = null): String {
        // The range wording is used only when a lower limit is given and differs from the top one;
        // an equal lower limit falls through to the single-value wording chosen by ranking
        // direction.
        val plural = if (lowerPointsLimit != null && lowerPointsLimit != topPointsLimit) {
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.daily_puzzle_leaderboard_range_attempts
                PointsUnit.Turns -> R.plurals.daily_puzzle_leaderboard_range_turns
                PointsUnit.Seconds -> R.plurals.daily_puzzle_leaderboard_range_seconds
                else -> R.plurals.daily_puzzle_leaderboard_range_points
            }
        } else if (rankingType == RankingType.HighscoreMin) {
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.daily_puzzle_leaderboard_n_and_less_attempts
                PointsUnit.Turns -> R.plurals.daily_puzzle_leaderboard_n_and_less_turns
                PointsUnit.Seconds -> R.plurals.daily_puzzle_leaderboard_n_and_less_seconds
                else -> R.plurals.daily_puzzle_leaderboard_n_and_less_points
            }
        } else {
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.daily_puzzle_leaderboard_n_and_more_attempts
                PointsUnit.Turns -> R.plurals.daily_puzzle_leaderboard_n_and_more_turns
                PointsUnit.Seconds -> R.plurals.daily_puzzle_leaderboard_n_and_more_seconds
                else -> R.plurals.daily_puzzle_leaderboard_n_and_more_points
            }
        }

        // The plural form is always chosen by topPointsLimit. With lower 5 and top 10 the range
        // string gets arguments 5 and 10. When lower equals top, the single-value string also gets
        // two arguments; String.format ignores extra arguments, so only the first is shown.
        return if (lowerPointsLimit == null) {
            quantityStringResource(plural, topPointsLimit, topPointsLimit)
        } else {
            quantityStringResource(plural, topPointsLimit, lowerPointsLimit, topPointsLimit)
        }
    }

    // The limit is shifted one step outside the top range, in the direction of worse scores
    @Composable
    fun notInTopPointsLimit(topPointsLimit: Int, pointsUnit: PointsUnit, rankingType: RankingType) = quantityStringResource(
        if (rankingType == RankingType.HighscoreMin) {
            // For HighscoreMin the wording flips to "and more" and the limit moves up by one, so a
            // top limit of 10 gives 11 as both quantity and shown value.
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.daily_puzzle_leaderboard_n_and_more_attempts
                PointsUnit.Turns -> R.plurals.daily_puzzle_leaderboard_n_and_more_turns
                PointsUnit.Seconds -> R.plurals.daily_puzzle_leaderboard_n_and_more_seconds
                else -> R.plurals.daily_puzzle_leaderboard_n_and_more_points
            }
        } else {
            // For higher-is-better rankings the wording is "and less" and the limit moves down by
            // one, so a top limit of 10 gives 9.
            when (pointsUnit) {
                PointsUnit.Attempts -> R.plurals.daily_puzzle_leaderboard_n_and_less_attempts
                PointsUnit.Turns -> R.plurals.daily_puzzle_leaderboard_n_and_less_turns
                PointsUnit.Seconds -> R.plurals.daily_puzzle_leaderboard_n_and_less_seconds
                else -> R.plurals.daily_puzzle_leaderboard_n_and_less_points
            }
        }, topPointsLimit + if (rankingType == RankingType.HighscoreMin) 1 else -1, topPointsLimit + if (rankingType == RankingType.HighscoreMin) 1 else -1
    )
}
