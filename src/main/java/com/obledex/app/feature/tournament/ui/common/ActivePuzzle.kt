/*
 * Renders the active puzzle result only when its payload is a PuzzleTournament; any other payload
 * draws nothing. The tournament is shown as a padded, clickable PuzzleTournament row stamped with
 * the current EloClock time. Tapping it picks the daily or onboarding puzzle screen from the
 * tournament's puzzle type and navigates there through EloNavigation, which comes from the current
 * Koin scope.
 */
package com.obledex.app.feature.tournament.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.OnboardingPuzzleArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase
import com.obledex.app.feature.tournament.domain.models.PuzzleTournament
import com.obledex.app.feature.tournament.ui.tournaments.ui.PuzzleTournament
import org.koin.compose.currentKoinScope

@Composable
fun ActivePuzzle(
    result: GetActivePuzzleUseCase.Result,
    modifier: Modifier = Modifier,
) {
    when (val payload = result.payload) {
        is PuzzleTournament -> {
            val scope = currentKoinScope()
            // Keyed on the scope, so the lookup runs once and is not repeated on every
            // recomposition, but it runs again if the scope changes.
            val navigation = remember(scope) { scope.get<EloNavigation>() }
            // Because clickable comes before padding in the chain, the touch area also covers the
            // 30dp horizontal and 6dp vertical padding.
            PuzzleTournament(
                modifier = modifier
                    .clickable {
                        // Any other puzzle type makes the tap a no-op, even though the row is
                        // still clickable.
                        when (payload.puzzle) {
                            is DailyPuzzle -> {
                                navigation.navigate(
                                    screenName = ScreenName.DailyPuzzle,
                                    args = DailyPuzzleArgs(
                                        payload.puzzle.puzzleId,
                                    ),
                                )
                            }
                            is OnboardingPuzzle -> {
                                navigation.navigate(
                                    screenName = ScreenName.OnboardingPuzzle,
                                    args = OnboardingPuzzleArgs(payload.puzzle.puzzleId),
                                )
                            }
                            else -> Unit
                        }
                    }
                    .padding(horizontal = 30.dp, vertical = 6.dp),
                now = EloClock.now(),
                puzzle = payload,
            )
        }

        else -> Unit
    }
}
