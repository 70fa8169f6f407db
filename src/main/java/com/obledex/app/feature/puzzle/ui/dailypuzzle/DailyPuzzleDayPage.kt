/*
 * Renders one day of a daily puzzle tournament as a lazy list with three parts: a header showing
 * the day name and a chat button, a block with the user's result for that day or a notice when the
 * day cannot be played, and then the leaderboard rows. DailyPuzzleDayPage reads the clock once and
 * uses that instant for all of its day and tournament checks. ActorProgress turns the optional
 * PuzzleProgress into a points value and a start count for the day's run. From those two values it
 * picks the headline and subline strings.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.isTomorrow
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.ui.common.PuzzleActorProgress
import com.obledex.app.feature.puzzle.ui.common.PuzzleLeagueColors
import org.koin.compose.koinInject

/**
 * Entry composable for one page. EloNavigation comes from Koin, and the leaderboard rows come from
 * page.leaderboard.
 */
@Composable
fun DailyPuzzleDayPage(actor: User, tournament: DailyPuzzle, progress: PuzzleProgress?, page: DailyPuzzlePage.PuzzleDay, unreadMessages: Boolean, puzzleColors: PuzzleLeagueColors.Colors, modifier: Modifier = Modifier) {
    val typography = EloTheme.typography
    val eloColors = EloTheme.colors
    // Read once per composition, so the today check, the canBePlayed check and the isFinished
    // check below all judge against the same moment.
    val initTime = EloClock.now()
    val navigation = koinInject<EloNavigation>()
    val dayIsToday = page.day.isToday(initTime)

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = 24.dp),
    ) {
        // Fixed keys give the header and the progress block stable identities in the LazyColumn,
        // ahead of the leaderboard items added at the end.
        item(key = "header") {
            Box(modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp)) {
                Text(
                    text = stringResource(id = when(dayIsToday) {
                        true -> R.string.daily_puzzle_dayname_today
                        false -> R.string.daily_puzzle_dayname
                    }, page.day.start.epochMillis),
                    modifier = Modifier.align(Alignment.TopCenter),
                    color = eloColors.neutralColor,
                    style = typography.caption,
                )

                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 15.dp)
                ) {
                    // Opens the group chat screen for this day, passing page.day.groupKey as the
                    // argument.
                    EloIconButton(
                        background = eloColors.baseColor,
                        onClick = {
                            navigation.navigate(ScreenName.GroupChat, page.day.groupKey)
                        },
                    ) {
                        Icon(
                            imageVector = Icons.Default.Email,
                            contentDescription = null,
                        )
                    }

                    // The dot is declared after the button inside the same Box, so it draws on top
                    // of the button's top-end corner. It only appears while there are unread
                    // messages.
                    if(unreadMessages) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(9.dp)
                                .background(
                                    color = eloColors.primaryColor,
                                    shape = CircleShape,
                                )
                        )
                    }
                }
            }
        }

        item(key = "actor_progress") {
            // A day that cannot be played gets a header instead of the user's progress. A finished
            // tournament shows the finished text. Any other unplayable day shows the return-on-day
            // text, formatted with the day's start.
            if (!page.day.canBePlayed(initTime, tournament)) {
                val headerText = when {
                    tournament.isFinished(initTime) -> stringResource(id = R.string.daily_puzzle_finished)
                    else -> stringResource(id = R.string.daily_puzzle_return_on_day_x, page.day.start.epochMillis)
                }
                ListHeaderView(
                    headline = headerText,
                    modifier = Modifier.fillMaxWidth(),
                    subline = stringResource(id = R.string.daily_puzzle_play_a_match_each_day)
                )
            } else {
                ActorProgress(
                    day = page,
                    puzzle = tournament,
                    progress = progress,
                    user = actor,
                    typography = typography,
                    colors = eloColors
                )
            }
        }

        // Appends the leaderboard entries below the two keyed items, colored with the league
        // colors passed in.
        dailyPuzzleLeaderboard(
            actor = actor,
            puzzle = tournament,
            leaderboard = page.leaderboard,
            colors = puzzleColors
        )
    }
}

/**
 * Shows the user's points for one day against the puzzle's levels and stars, then a headline and a
 * hint about the next star.
 */
@Composable
private fun ActorProgress(day: DailyPuzzlePage.PuzzleDay, puzzle: Puzzle, progress: PuzzleProgress?, user: User, typography: EloTypography, colors: EloColors) {
    // Null means the user has no points for this day, which selects the not-played branch below.
    val points = day.day.actorPoints(progress)
    // Starts are indexed by the day's runIndex. For example, with startsPerRun = [2, 0], run 0
    // gives 2, while run 1, run 5 or a null progress all give 0.
    val starts = progress?.startsPerRun?.getOrNull(day.day.runIndex) ?: 0
    val levels = puzzle.levels
    val stars = puzzle.stars
    // One value is shared by the top padding of the progress bar and the vertical padding of the
    // text column.
    val padding = 20

    Column(modifier = Modifier.fillMaxWidth()) {
        PuzzleActorProgress(
            actor = user,
            actorPoints2 = points,
            topPointsLimits2 = levels,
            rankingType = puzzle.rankingType,
            pointsUnit = puzzle.pointsUnit,
            stars = stars,
            modifier = Modifier.padding(top = padding.dp)
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp, vertical = padding.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (points == null) {
                val progressString = stringResource(
                    id = when {
                        // The checks run in order, so a non-premium user viewing tomorrow gets the
                        // tomorrow text even when starts > 0. This check reads the clock again
                        // rather than using the page's initTime.
                        day.day.start.isTomorrow(EloClock.now()) && !user.premium -> R.string.daily_puzzle_actor_progress_not_played_yet_tomorrow
                        // At least one start but no points means the user played without scoring,
                        // which differs from never having started.
                        starts > 0 -> R.string.daily_puzzle_actor_progress_played_no_points
                        else -> R.string.daily_puzzle_actor_progress_not_played_yet
                    }
                )
                Text(
                    text = progressString,
                    color = colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = typography.subtitle1,
                )
                // The same subline appears under all three not-played headlines.
                val sublineText = stringResource(
                    id = R.string.daily_puzzle_actor_progress_not_played_yet_subline
                )
                Text(
                    text = sublineText,
                    color = colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = typography.caption,
                )
            } else {
                // The headline states the points in the puzzle's unit.
                val progressString = DailyPuzzleStrings.points(points = points, pointsUnit = puzzle.pointsUnit)
                Text(
                    text = progressString,
                    color = colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = typography.subtitle1,
                )
                // The star level matching the points. It is null when the points have not reached
                // any star.
                val star = DailyPuzzleStar.valueOf(points = points, puzzle = puzzle)
                // Once the highest star the puzzle offers is reached, there is no next target. The
                // message names that star: Silver or Ruby have their own text, and every other
                // star uses the gold text.
                val sublineText = if (star?.reachedHighestStar(puzzle) == true) {
                    stringResource(
                        id = when (star) {
                            DailyPuzzleStar.Silver -> R.string.daily_puzzle_actor_progress_reached_silver
                            DailyPuzzleStar.Ruby -> R.string.daily_puzzle_actor_progress_reached_ruby
                            else -> R.string.daily_puzzle_actor_progress_reached_gold
                        }
                    )
                } else {
                    // With no star reached yet, the next target is the puzzle's first star.
                    val nextStar = star?.nextStar(puzzle) ?: puzzle.stars.first()
                    // A null distance to the next star is shown as 0.
                    val nextPoints = DailyPuzzleStar.pointsNextStar(points = points, puzzle = puzzle) ?: 0
                    DailyPuzzleStrings.nextStar(
                        nextStar = nextStar,
                        pointsNextStar = nextPoints,
                        pointsUnit = puzzle.pointsUnit,
                        rankingType = puzzle.rankingType
                    )
                }
                // The subline is drawn in the darker neutral color and caption style to set it
                // below the points headline.
                Text(
                    text = sublineText,
                    color = colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = typography.caption,
                )
            }
        }
    }
}
