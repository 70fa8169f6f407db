/*
 * Shows the onboarding puzzle's goal page: an achievement badge on top, then content chosen by
 * goalReached. When the goal is reached, the page shows three text lines and a button pinned to
 * the bottom. The button leaves via destination, then opens nextPuzzle if one is given, or the
 * tournaments screen otherwise. When the goal is not reached, the page shows only a header giving
 * the puzzle's run count. goalReached also turns the badge's pulse on or off.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.ui.common.PuzzleAchievementReward
import com.obledex.app.feature.tournament.domain.models.Trophy
import org.koin.compose.koinInject

@Composable
fun GoalPage(
    destination: NavigationDestination,
    puzzle: OnboardingPuzzle,
    progress: PuzzleProgress,
    gamePackage: GamePackage,
    goalReached: Boolean,
    modifier: Modifier = Modifier,
    nextPuzzle: DailyPuzzle? = null
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fixed 130dp badge, with more space above it than below.
        val modifierAchievement = Modifier
            .padding(top = 30.dp, bottom = 15.dp)
            .size(130.dp)

        // The trophy is always BluePuzzle, and the badge pulses only on the goal-reached branch.
        PuzzleAchievementReward(
            puzzle = puzzle as Puzzle,
            progress = progress,
            trophy = Trophy.BluePuzzle,
            gamePackage = gamePackage,
            modifier = modifierAchievement,
            withPulse = goalReached
        )

        if (goalReached) {
            Text(
                text = stringResource(R.string.onboarding_puzzle_goal_reached_headline),
                modifier = Modifier.padding(horizontal = 24.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1
            )

            Text(
                text = stringResource(R.string.onboarding_puzzle_goal_reached_subline),
                modifier = Modifier.padding(horizontal = 24.dp),
                color = EloTheme.colors.neutralDarkColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.caption,
            )

            Text(
                text = stringResource(R.string.onboarding_puzzle_goal_reached_info),
                modifier = Modifier.padding(start = 24.dp, top = 15.dp, end = 24.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body2
            )

            // The weighted spacer takes the column's leftover height, so the button sits at the
            // bottom. This works only when the column is given a bounded height through modifier.
            Spacer(modifier = Modifier.weight(1f))

            // Navigation is injected from Koin inside this branch, so it is only looked up while
            // the goal is reached.
            val navigation: EloNavigation = koinInject()
            // The label and the click action both test nextPuzzle != null, so the button's text
            // always matches where it goes.
            EloButton(
                text = stringResource(
                    if (nextPuzzle != null) {
                        R.string.onboarding_puzzle_goto_silver_league
                    } else {
                        R.string.onboarding_puzzle_goto_puzzle_overview
                    }
                ),
                onClick = remember(navigation, destination, nextPuzzle) {
                    {
                        // The lambda is remembered with navigation, destination and nextPuzzle as
                        // keys, so it is rebuilt only when one of them changes. goBack runs before
                        // any navigate call, so the new screen is opened after going back from
                        // destination.
                        navigation.goBack(destination)
                        if (nextPuzzle != null) {
                            // The daily puzzle screen receives only the next puzzle's id, wrapped
                            // in DailyPuzzleArgs.
                            navigation.navigate(
                                ScreenName.DailyPuzzle,
                                DailyPuzzleArgs(nextPuzzle.puzzleId)
                            )
                        } else {
                            navigation.navigate(ScreenName.Tournaments)
                        }
                    }
                },
                modifier = Modifier.padding(bottom = 20.dp)
            )
        } else {
            // puzzle.runCount is passed as the format argument of the subline string.
            ListHeaderView(
                headline = stringResource(R.string.onboarding_puzzle_goal_headline),
                subline = stringResource(
                    R.string.onboarding_puzzle_goal_subline,
                    puzzle.runCount
                ),
                headlineTextStyle = EloTheme.typography.body2,
                headlineColor = EloTheme.colors.contentColor,
                paddingValues = PaddingValues(top = 24.dp, start = 12.dp, end = 12.dp)
            )
        }
    }
}
