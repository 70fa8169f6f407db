/*
 * Watches the active matches and, for the first one tied to a tournament or puzzle, keeps opening
 * a match screen until that match is no longer active. invoke picks the match and loops, calling
 * showMatch once a second. showMatch waits for a screen where a match may be shown and checks
 * again that the match is still active. It then picks the screen and suspends until that screen
 * reports a result.
 */
package com.obledex.app.feature.events.domain.usecases

import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.PuzzleMatchArgs
import com.obledex.app.core.components.navigator.TournamentMatchArgs
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlin.time.Duration.Companion.seconds

class ShowEventMatchesUseCase(
    private val matchManager: MatchManager,
    private val navigator: EloNavigation,
    private val puzzleRepository: PuzzleRepository,
    private val awaitScreen: AwaitScreenUseCase,
) {
    private val logger = EloLogger()

    suspend operator fun invoke() {
        // mapNotNull skips emissions with no tournament or puzzle match. Because collect runs one
        // emission at a time, the next match is handled only after the loop for the current one
        // returns.
        matchManager.activeMatches.mapNotNull { matches ->
            matches.firstOrNull { it.tournamentId != null || it.puzzleId != null }
        }.collect { match ->
            logger.debug { "on event match: $match" }
            while (true) {
                // Keep showing the match again while it is still active
                if (
                    matchManager.activeMatches.value.none {
                        it.matchKey == match.matchKey
                    }
                ) return@collect
                showMatch(match)
                // Pauses before showing the match again, so a screen that returns at once does not
                // make the loop spin.
                delay(1.seconds)
            }
        }
    }

    private suspend fun showMatch(match: Match) {
        awaitScreen { isPresentable(it.name) }
        // Checked again after waiting for the screen, since the match may have ended in the
        // meantime.
        if (matchManager.activeMatches.value.none { it.matchKey == match.matchKey }) return
        val tournamentId = match.tournamentId
        val puzzleId = match.puzzleId
        // A tournament id that equals one of the actor's puzzle ids sends the match to the puzzle
        // screen. With no tournament id, no lookup is made.
        val puzzle = tournamentId?.let {
            puzzleRepository
                .listPuzzlesForActor()
                .find { it.puzzleId == tournamentId }
        }

        logger.info { "showing match ${match.matchKey}" }

        // When both ids are set, the tournament branch wins. For example, tournament "t1" with no
        // matching puzzle opens TournamentMatch.
        navigationResult().let { result ->
            if (tournamentId != null) {
                if (puzzle == null) {
                    navigator.navigate(
                        screenName = ScreenName.TournamentMatch,
                        args = TournamentMatchArgs(
                            matchKey = match.matchKey,
                            tournamentId = tournamentId,
                            gameId = match.gameId,
                        ),
                        result = result,
                    )
                } else {
                    navigator.navigate(
                        screenName = ScreenName.PuzzleMatch,
                        args = PuzzleMatchArgs(
                            matchKey = match.matchKey,
                            puzzleId = tournamentId,
                            gameId = match.gameId,
                        ),
                        result = result,
                    )
                }
            } else if (puzzleId != null) {
                navigator.navigate(
                    screenName = ScreenName.PuzzleMatch,
                    args = PuzzleMatchArgs(
                        matchKey = match.matchKey,
                        puzzleId = puzzleId,
                        gameId = match.gameId,
                    ),
                    result = result,
                )
            }
            // Suspends until the screen posts something other than Initial, or until the result
            // flow ends.
            result.firstOrNull { it !is NavigationResult.Initial }
        }
    }

    /**
     * Blocks loading, the match screens themselves and the other puzzle and tournament screens, so
     * a match never opens on top of them.
     */
    private fun isPresentable(screenName: ScreenName): Boolean =
        screenName !in listOf(
            ScreenName.DailyPuzzle,
            ScreenName.OnboardingPuzzle,
            ScreenName.Loading,
            ScreenName.GameManual,
            ScreenName.Tournament,
            ScreenName.TournamentMatch,
            ScreenName.TournamentRankings,
            ScreenName.PuzzleMatch,
        )
}
