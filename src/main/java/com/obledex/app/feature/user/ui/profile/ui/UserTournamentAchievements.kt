/*
 * Builds two profile sections that show a user's trophies and link to full lists. One section
 * shows puzzle trophy counts and links to the per-game puzzle status list; the other shows recent
 * tournament achievements and links to the tournament trophy screen. Each gets the navigator from
 * Koin and passes the user's id as the navigation argument.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.PuzzleGameStatusListArgs
import com.obledex.app.core.components.navigator.TournamentTrophiesArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.puzzle.domain.models.TrophyCount
import com.obledex.app.feature.puzzle.ui.puzzlegamestatus.AggregatedPuzzleStatus
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementSelector
import com.obledex.app.feature.tournament.ui.achievements.LastTournamentAchievements
import com.obledex.app.feature.user.R

import org.koin.compose.koinInject

/**
 * The caller's modifier applies only to the outer column; the trophy counts go to
 * AggregatedPuzzleStatus unchanged.
 */
@Composable
fun UserTournamentPuzzleAchievements(
    user: User,
    trophyCounts: Collection<TrophyCount>,
    modifier: Modifier = Modifier
) {
    // Resolved from Koin during composition and used only inside the click handler.
    val navigation = koinInject<EloNavigation>()
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AggregatedPuzzleStatus(
            trophyCounts = trophyCounts,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
        )
        // The button's own align(Center) overrides this box's TopStart default, so the button sits
        // centered in the full-width box.
        Box(
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The click lambda is remembered with navigation and user as keys, so it is rebuilt
            // when either changes and never navigates with an outdated user id.
            EloTextButton(
                onClick = remember(navigation, user) {
                    {
                        navigation.navigate(
                            ScreenName.PuzzleGameStatusList,
                            PuzzleGameStatusListArgs(user.userId)
                        )
                    }
                },
                text = stringResource(R.string.actor_profile_puzzle_trophies_by_games),
                color = EloTheme.colors.secondaryColor,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

/**
 * Uses the same layout as the puzzle section, but the button follows the list directly with top
 * padding instead of sitting in a box.
 */
@Composable
fun UserTournamentTrophies(
    user: User,
    tournamentAchievements: Collection<TournamentAchievement>,
    modifier: Modifier = Modifier
) {
    val navigation = koinInject<EloNavigation>()
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LastTournamentAchievements(
            achievements = tournamentAchievements,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp)
        )
        // The remember keys work as in the puzzle section, so the lambda always captures the
        // current user.
        EloTextButton(
            onClick = remember(navigation, user) {
                {
                    navigation.navigate(
                        ScreenName.TournamentTrophies,
                        TournamentTrophiesArgs(user.userId, TournamentAchievementSelector.Regular)
                    )
                }
            },
            text = stringResource(R.string.actor_profile_all_trophies),
            color = EloTheme.colors.secondaryColor,
            modifier = Modifier.padding(top = 20.dp)
        )
    }
}
