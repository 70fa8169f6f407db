/*
 * Renders one run page of an onboarding puzzle. The page has a header with the run number and a
 * group-chat button, then either a not-playable notice or the actor's progress, then the run's
 * leaderboard, and a bottom action button. RunPage works out the star, whether the run can be
 * played and its price from the page index and progress. It turns button taps into Play or
 * LoadPage events on onEvent, or first opens the language chooser. Header navigates through an
 * injected EloNavigation. ActorProgress formats points against puzzle.levels.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.calculateDefaultWidthFraction
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.price
import com.obledex.app.feature.puzzle.ui.common.PuzzleActorProgress
import com.obledex.app.feature.puzzle.ui.common.PuzzleLeagueColors
import com.obledex.app.feature.puzzle.ui.common.choosePuzzleLanguage
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleStrings
import com.obledex.app.feature.puzzle.ui.dailypuzzle.dailyPuzzleLeaderboard

import org.koin.compose.koinInject

@Composable
fun RunPage(
    actor: User,
    page: OnboardingPuzzleViewModel.Page.Run,
    puzzle: OnboardingPuzzle,
    progress: PuzzleProgress?,
    contentLanguages: List<Language>?,
    selectedContentLanguage: String?,
    unreadMessages: Boolean,
    groupKey: Group.Key,
    playingRunIndex: Int?,
    colors: PuzzleLeagueColors.Colors,
    modifier: Modifier = Modifier,
    onEvent: (OnboardingPuzzleViewModel.Event) -> Unit
) {
    // The star already earned for this run, derived from the page index, puzzle and progress; it
    // is recomputed only when page.index or progress changes.
    val star = remember(page.index, progress) {
        DailyPuzzleStar.valueOf(page.index, puzzle, progress)
    }

    // Keyed like star, so it is re-evaluated when the page index or the progress changes.
    val canBePlayed = remember(page.index, progress) {
        page.canBePlayed(puzzle, progress)
    }

    // Null whenever the run cannot be played, which also makes costPrice null, so the button then
    // shows no cost.
    val assetPrice = remember(progress, star) {
        if (canBePlayed) puzzle.price(progress, page.index) else null
    }

    val costPrice = remember(progress, star) {
        assetPrice?.let { Cost.Price(it) }
    }

    // The click handler below sets the returned holder's value to true to open the chooser; the
    // chooser's callback sends a Play event that carries the chosen language.
    val languages = choosePuzzleLanguage(contentLanguages, assetPrice) {
        onEvent(OnboardingPuzzleViewModel.Event.Play(page.index, it))
    }

    Column(modifier) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(vertical = 20.dp)
        ) {
            // Fixed string keys keep the header and progress items stable while the leaderboard
            // items that follow them change.
            item(key = "header") {
                Header(
                    index = page.index,
                    groupKey = groupKey,
                    unreadMessages = unreadMessages
                )
            }

            item(key = "actor_progress") {
                // The notice replaces the progress only when the run is neither playable nor
                // starred, so a run that earned a star keeps showing its points even when it can
                // no longer be played.
                if (!canBePlayed && star == null) {
                    ListHeaderView(
                        headline = stringResource(
                            R.string.onboarding_puzzle_run_not_playable_headline,
                            page.index
                        ),
                        subline = stringResource(R.string.onboarding_puzzle_run_not_playable_subline),
                        modifier = Modifier.padding(vertical = 15.dp),
                        paddingValues = PaddingValues()
                    )
                } else {
                    ActorProgress(
                        page = page,
                        puzzle = puzzle,
                        progress = progress,
                        actor = actor
                    )
                }
            }

            // Appends the leaderboard rows to this same LazyColumn, below the header and the
            // progress items.
            dailyPuzzleLeaderboard(
                actor = actor,
                puzzle = puzzle,
                leaderboard = page.leaderboard,
                colors = colors
            )
        }

        // && binds tighter than ||, so the button shows when the run is playable, or when it
        // earned Blue and a later run exists. With runCount 3, index 1 gives 1 < 2 and a button to
        // the next run; index 2 gives no button.
        if (canBePlayed || star == DailyPuzzleStar.Blue && page.index < puzzle.runCount - 1) {
            // The width fraction is computed once per composition and applied to the button
            // through fillMaxWidth.
            val widthFraction = calculateDefaultWidthFraction(45.dp)
            EloSurface(
                modifier = Modifier.fillMaxWidth(),
                elevation = 10.dp
            ) {
                // spinning is true only while playingRunIndex matches this page, so the spinner
                // marks the run being started and not other pages.
                ButtonWithCost(
                    text = {
                        Text(
                            text = if (canBePlayed) {
                                stringResource(R.string.onboarding_puzzle_play)
                            } else {
                                // page.index + 2 is the 1-based number of the next run, in line
                                // with the header's index + 1; index 1 shows the label for run 3.
                                stringResource(
                                    R.string.onboarding_puzzle_to_puzzle_n,
                                    page.index + 2
                                )
                            }
                        )
                    },
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(vertical = 15.dp)
                        .fillMaxWidth(widthFraction),
                    spinning = playingRunIndex == page.index,
                    cost = costPrice,
                    onClick = {
                        when {
                            // A content language has to be chosen before playing
                            canBePlayed && contentLanguages != null && selectedContentLanguage == null -> {
                                // Nothing is sent to onEvent here; Play is sent later from the
                                // chooser callback, together with the language picked.
                                languages.value = true
                            }

                            canBePlayed -> {
                                // Reached when a language is already selected or when no content
                                // languages are offered (contentLanguages is null), so Play
                                // carries no language.
                                onEvent(OnboardingPuzzleViewModel.Event.Play(page.index))
                            }

                            else -> onEvent(
                                OnboardingPuzzleViewModel.Event.LoadPage(
                                    OnboardingPuzzleViewModel.PageName.Run(page.index + 1)
                                )
                            )
                        }
                    }
                )
            }
        }
    }
}

/**
 * Top row of the page: a centered caption with the 1-based run number, and a chat button at the
 * end that opens the group chat for groupKey.
 */
@Composable
private fun Header(
    index: Int,
    groupKey: Group.Key,
    unreadMessages: Boolean,
    modifier: Modifier = Modifier
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // Resolved from Koin during composition and only used inside the click lambda.
    val navigation: EloNavigation = koinInject()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = 6.dp)
    ) {
        // index is 0-based, so the first run shows as 1.
        Text(
            modifier = Modifier.align(Alignment.TopCenter),
            text = stringResource(R.string.onboarding_puzzle_run_headline, index + 1),
            color = colors.neutralColor,
            style = typography.caption
        )
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 15.dp)
        ) {
            EloIconButton(
                background = colors.baseColor,
                onClick = {
                    navigation.navigate(ScreenName.GroupChat, groupKey)
                }
            ) {
                Icon(
                    imageVector = Icons.Default.Email,
                    contentDescription = null
                )
            }
            // Drawn after the button inside the same Box, so the dot sits over the button's
            // top-end corner.
            if (unreadMessages) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(9.dp)
                        .background(colors.primaryColor, CircleShape)
                )
            }
        }
    }
}

/**
 * Shows the actor's points for one run and a line of text under them. It takes the general Puzzle
 * type, and the type check further down picks the wording used for onboarding puzzles.
 */
@Composable
private fun ActorProgress(
    page: OnboardingPuzzleViewModel.Page.Run,
    puzzle: Puzzle,
    progress: PuzzleProgress?,
    actor: User
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    // Null when there is no progress or no points for this run; this null is what selects the "no
    // points" texts below.
    val points = progress?.points(page.index)
    val levels = puzzle.levels
    // Falls back to 0 when progress is null or has no entry for this index. It separates "played,
    // no points" from "not played yet".
    val startsPerRun = progress?.startsPerRun?.getOrNull(page.index) ?: 0

    Column(modifier = Modifier.fillMaxWidth()) {
        PuzzleActorProgress(
            modifier = Modifier.padding(top = 20.dp),
            actor = actor,
            actorPoints2 = points,
            topPointsLimits2 = levels,
            rankingType = puzzle.rankingType,
            pointsUnit = puzzle.pointsUnit,
            stars = puzzle.stars,
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both texts in this branch share the same subline, whether or not the run was
            // started.
            if (points == null) {
                Text(
                    text = stringResource(
                        if (startsPerRun > 0) {
                            R.string.daily_puzzle_actor_progress_played_no_points
                        } else {
                            R.string.daily_puzzle_actor_progress_not_played_yet
                        }
                    ),
                    color = colors.contentColor,
                    style = typography.subtitle1,
                    textAlign = TextAlign.Center,
                )

                Text(
                    text = stringResource(R.string.daily_puzzle_actor_progress_not_played_yet_subline),
                    color = colors.neutralDarkColor,
                    style = typography.caption,
                    textAlign = TextAlign.Center
                )
            } else {
                Text(
                    text = DailyPuzzleStrings.points(points, puzzle.pointsUnit),
                    color = colors.contentColor,
                    style = typography.subtitle1,
                    textAlign = TextAlign.Center,
                )

                // The star is recomputed from the points alone. Blue on an OnboardingPuzzle shows
                // the solved text. Blue on any other puzzle points toward Silver using levels[1],
                // so levels needs at least two entries there. Any other star points toward Blue
                // using levels[0].
                Text(
                    text = DailyPuzzleStar.valueOf(points, puzzle).let { star ->
                        if (star == DailyPuzzleStar.Blue && puzzle is OnboardingPuzzle) {
                            stringResource(R.string.onboarding_puzzle_solved)
                        } else if (star == DailyPuzzleStar.Blue) {
                            // The gap is plain subtraction. With levels [100, 200] and 150 points,
                            // pointsNextStar is 50.
                            DailyPuzzleStrings.nextStar(
                                DailyPuzzleStar.Silver,
                                pointsNextStar = levels[1] - points,
                                pointsUnit = puzzle.pointsUnit,
                                rankingType = puzzle.rankingType
                            )
                        } else {
                            // With levels[0] = 100 and 40 points, pointsNextStar is 60. The
                            // ranking type is passed along so nextStar can word the gap.
                            DailyPuzzleStrings.nextStar(
                                DailyPuzzleStar.Blue,
                                pointsNextStar = levels[0] - points,
                                pointsUnit = puzzle.pointsUnit,
                                rankingType = puzzle.rankingType
                            )
                        }
                    },
                    color = colors.neutralDarkColor,
                    style = typography.caption,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
