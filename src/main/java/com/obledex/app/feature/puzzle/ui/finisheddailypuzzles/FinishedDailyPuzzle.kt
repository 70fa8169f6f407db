/*
 * Renders the result view for a finished daily puzzle: a reward graphic, the game package name, a
 * headline chosen by whether a trophy was won, a subline, and a row with the next league's trophy
 * and message when the league changed. FinishedDailyPuzzle stacks these pieces in a centered
 * column. It gets the graphic from PuzzleAchievementReward, which passes the achievement's fields
 * to the common reward composable. The subline comes from puzzleAchievementSubline unless the
 * caller supplies one. A preview builds a sample achievement with fixed data.
 */
package com.obledex.app.feature.puzzle.ui.finisheddailypuzzles

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.SeriesRankingType
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.PuzzleType
import com.obledex.app.feature.puzzle.domain.models.missingStars
import com.obledex.app.feature.puzzle.ui.common.leagueName
import com.obledex.app.feature.puzzle.ui.common.PuzzleAchievementReward as RewardContent
import com.obledex.app.feature.puzzle.ui.common.PuzzleTrophy
import com.obledex.app.feature.tournament.domain.models.Trophy

import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

@Composable
fun FinishedDailyPuzzle(
    achievement: PuzzleTrophyAchievement,
    modifier: Modifier = Modifier,
    subline: String? = null
) {
    val typography = EloTheme.typography
    // The property is copied into a local so the null check and the `is` checks below can
    // smart-cast it. Kotlin does not smart-cast a property declared in another module.
    val leagueChange = achievement.leagueChange

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only this screen turns the pulse on; the wrapper defaults it to false.
        PuzzleAchievementReward(
            achievement,
            modifier = Modifier.size(130.dp),
            withPulse = true
        )

        Text(
            text = achievement.gamePackage.name,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .padding(horizontal = 24.dp),
            style = typography.subtitle1,
            textAlign = TextAlign.Center
        )

        // A null trophy always gives the "so close" headline, and any trophy gives the
        // congratulation headline.
        Text(
            text = stringResource(
                if (achievement.trophy == null) R.string.tournament_finished_so_close
                else R.string.tournament_finished_congratulation
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            textAlign = TextAlign.Center,
            style = typography.h5
        )

        // A caller's subline replaces the computed one entirely, so puzzleAchievementSubline is
        // not called at all in that case.
        Text(
            text = subline ?: puzzleAchievementSubline(achievement),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp)
                .padding(horizontal = 24.dp),
            textAlign = TextAlign.Center,
            style = typography.body2
        )

        if (leagueChange != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // last() throws on an empty list, so the next league must list at least one
                // trophy.
                PuzzleTrophy(
                    leagueChange.next.trophies.last(),
                    achievement.gamePackage,
                    Modifier.size(54.dp),
                )
                // This `when` is an expression with no else branch, so it compiles only while
                // these two cases cover every Change. A new Change subtype needs a branch here.
                val finishedText = when (leagueChange) {
                    is DailyPuzzleLeague.Change.Relegation -> R.string.daily_puzzle_finished_relegation
                    is DailyPuzzleLeague.Change.Promotion -> R.string.daily_puzzle_finished_promotion
                }
                Text(
                    text = stringResource(finishedText, leagueName(leagueChange.next)),
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.button
                )
            }
        }
    }
}

@Composable
fun puzzleAchievementSubline(achievement: PuzzleTrophyAchievement): String {
    // Each of the four puzzle trophies maps to its own message. Any other value, including null,
    // falls to the else branch, which picks a message by how far the player got.
    return when (achievement.trophy) {
        Trophy.RubyPuzzle -> {
            stringResource(R.string.puzzle_finished_achieved_ruby_puzzle)
        }
        Trophy.GoldPuzzle -> {
            stringResource(R.string.puzzle_finished_achieved_golden_puzzle)
        }
        Trophy.SilverPuzzle -> {
            stringResource(R.string.puzzle_finished_achieved_silver_puzzle)
        }
        Trophy.BluePuzzle -> {
            stringResource(R.string.puzzle_finished_achieved_blue_puzzle)
        }
        else -> if ((achievement.progress?.daysPlayed(achievement.puzzle) ?: 0.0f) < 0.5f) {
            // A null progress counts as 0.0 and lands here, as does a value such as 0.4. From 0.5
            // upward the missing-stars message is shown instead.
            stringResource(R.string.puzzle_finished_achieved_no_trophy)
        } else {
            // The count is passed twice: first to pick the plural form, then as the format
            // argument shown in the text.
            val missingStars = achievement.puzzle.missingStars(achievement.progress)
            quantityStringResource(
                R.plurals.puzzle_finished_achieved_nothing,
                missingStars,
                missingStars
            )
        }
    }
}

/**
 * Unpacks the achievement into the separate parameters of the common composable. The common
 * composable is imported under the alias RewardContent so that this function can keep the same
 * name and still call it.
 */
@Composable
fun PuzzleAchievementReward(
    achievement: PuzzleTrophyAchievement,
    modifier: Modifier = Modifier,
    withPulse: Boolean = false
) {
    RewardContent(
        achievement.puzzle,
        achievement.progress,
        achievement.trophy,
        achievement.gamePackage,
        modifier = modifier,
        withPulse = withPulse
    )
}

@Preview
@Composable
fun FinishedPreview() {
    // Setting MILLI_OF_DAY to 0 moves the current UTC time back to midnight. The end date below
    // then covers seven whole days, for example from day 1 at 00:00:00 to day 7 at 23:59:59.
    val now =
        ZonedDateTime.now(ZoneOffset.UTC).with(ChronoField.MILLI_OF_DAY, 0)
    EloTheme(EloTheme.lightColors) {
        EloSurface(modifier = Modifier.width(290.dp)) {
            // The sample passes Trophy.RubyPuzzle, so the preview shows the congratulation
            // headline and the ruby subline rather than the progress-based text.
            FinishedDailyPuzzle(
                PuzzleTrophyAchievement(
                    puzzle = DailyPuzzle(
                        puzzleId = "",
                        type = PuzzleType.Daily,
                        startDate = now,
                        endDate = now.plusDays(7).minusSeconds(1),
                        gameId = "",
                        levels = listOf(10, 20, 30),
                        levelRewards = listOf(emptyAssets, emptyAssets, emptyAssets)
                    ),
                    progress = PuzzleProgress(
                        puzzleId = "",
                        startsPerRun = listOf(1, 1, 1, 1, 1, 1, 1),
                        pointsPerRun = listOf(40, 40, 40, 40, 40, 40, 40)
                    ),
                    trophy = Trophy.RubyPuzzle,
                    gamePackage = GamePackage(
                        id = "",
                        version = "",
                        name = "",
                        language = "de",
                        enName = "Dicetime",
                        baseUrl = "",
                        ranking = RankingType.Tournament,
                        seriesRanking = SeriesRankingType.HighscoreMax,
                    )
                )
            )
        }
    }
}
