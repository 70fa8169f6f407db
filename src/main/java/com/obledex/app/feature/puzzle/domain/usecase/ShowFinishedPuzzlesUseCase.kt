/*
 * Watches the actor's puzzle progress stream and, once it has been quiet for fifteen seconds,
 * takes the finished entries not yet acknowledged. It acknowledges all of them with one session
 * command, then opens the finished daily puzzles screen for the ones that qualify. Only
 * non-tournament daily puzzles played for at least half a day are shown. Navigation first waits
 * for a screen that is not loading or a match, then suspends until the opened screen reports a
 * result.
 */
package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.DailyPuzzlesFinishedArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ShowFinishedPuzzlesUseCase(
    private val puzzleRepository: PuzzleRepository,
    private val sessionManager: SessionManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase
) {

    private val logger = EloLogger()

    /**
     * Collection runs in the caller's scope until that scope is cancelled; debounce turns a burst
     * of updates into one check of the latest list.
     */
    operator fun invoke(coroutineScope: CoroutineScope) {
        puzzleRepository.streamPuzzleProgressesForActor()
            .debounce(15.toDuration(DurationUnit.SECONDS))
            .onEach { progresses ->
                onFinishedProgresses(
                    progresses.filter { progress ->
                        progress.finished && !progress.acknowledged
                    }
                )
            }
            .launchIn(coroutineScope)
    }

    private suspend fun onFinishedProgresses(
        progresses: List<PuzzleProgress>
    ) {
        // An emission with no finished, unacknowledged entries ends here with no remote call.
        if (progresses.isEmpty()) return
        val puzzleIds = progresses.map { it.puzzleId }
        val progressByPuzzleId = progresses.associateBy(PuzzleProgress::puzzleId)
        // A puzzle with no matching progress counts as zero days and is dropped; for example, 0.4
        // days is dropped while 0.5 passes.
        val puzzles = puzzleRepository.listPuzzlesById(puzzleIds = puzzleIds)
            .filterIsInstance<DailyPuzzle>()
            .filter { puzzle -> puzzle.tournamentId == null } // ignore tournament puzzles
            // only show daily puzzles the player has played for at least half a day
            .filter { puzzle -> (progressByPuzzleId[puzzle.puzzleId]?.daysPlayed(puzzle) ?: 0f) >= 0.5f }

        // Acknowledgement and navigation share one failure path: if the command throws, nothing is
        // shown and the error is only logged.
        runCatching {
            // collect the puzzles that are not yet acknowledged
            val unacknowledged = progresses.filter { !it.acknowledged }.map { it.puzzleId }
            // acknowledge those puzzles remotely
            if (unacknowledged.isNotEmpty()) {
                sessionManager(Command(
                    RemotePuzzleApi.CommandName.AcknowledgePuzzleResults,
                    RemotePuzzleApi.AcknowledgePuzzleResultsData(unacknowledged)
                ))
            }
            if (puzzles.isNotEmpty()) {
                // show the finished daily puzzles
                showDailyPuzzlesFinished(puzzles.map { it.puzzleId })
            }
        }.onFailure { e ->
            logger.error(e) { "unable to acknowledge puzzle results" }
        }
    }

    private suspend fun showDailyPuzzlesFinished(puzzleIds: Collection<String>) {
        // This keeps the summary from appearing over loading or an active tournament or puzzle
        // match.
        awaitScreen { screen ->
            screen.name != ScreenName.Loading &&
                    screen.name != ScreenName.TournamentMatch &&
                    screen.name != ScreenName.PuzzleMatch
        }
        // show finished puzzles
        val finishedFlow = navigationResult()
        navigator.navigate(
            screenName = ScreenName.FinishedDailyPuzzles,
            args = DailyPuzzlesFinishedArgs(
                puzzleIds = puzzleIds
            ),
            result = finishedFlow
        )
        // wait for navigation pop
        finishedFlow.firstOrNull { result ->
            result !is NavigationResult.Initial
        }

    }
}
