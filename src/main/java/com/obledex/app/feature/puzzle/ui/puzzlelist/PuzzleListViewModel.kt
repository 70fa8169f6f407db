/*
 * Loads the actor's puzzles once when the view model is created and shows them as four lists in a
 * loaded state, along with a set of hidden tournament ids. A coroutine started in init fetches
 * puzzles, progress and game statuses in parallel and passes them to the load use case. It then
 * fetches the matching game packages and the hidden set, wraps and sorts the puzzles, and filters
 * them into the lists. After loading, reduce handles show and hide events only while the state is
 * Loaded, changing the hidden set at once and saving the change asynchronously.
 */
package com.obledex.app.feature.puzzle.ui.puzzlelist

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.TrophyCount
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.puzzle.domain.usecase.LoadPuzzlesUseCase
import com.obledex.app.feature.puzzle.ui.puzzlelist.models.PuzzleListPuzzle
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import kotlin.comparisons.compareBy
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Starts in State.Loading; init replaces that state with State.Loaded once, after all fetches
 * finish.
 */
class PuzzleListViewModel(
    private val actorManager: ActorManager,
    private val gamePackageRepository: GamePackageRepository,
    private val loadPuzzles: LoadPuzzlesUseCase,
    private val puzzleRepository: PuzzleRepository,
    private val tournamentPreferences: TournamentPreferences,
) : AbstractStateReducerFlowViewModel<PuzzleListViewModel.State, PuzzleListViewModel.Event>(
    PuzzleListViewModel.State.Loading
) {

    init {
        coroutineScope.launch {
            // Captured once before any fetch, so every event puzzle is checked for being finished
            // against the same instant.
            val now = EloClock.now()
            val actorUser = actorManager.actorUser()
            // The three fetches run concurrently; the awaits below only collect results, so their
            // order does not change timing.
            val actorPuzzlesDeferred = async {
                puzzleRepository.listPuzzlesForActor()
            }
            val actorProgressesDeferred = async {
                // associateBy keeps the last progress when two share a puzzleId, and likewise
                // below for game statuses sharing a gameId.
                puzzleRepository.listPuzzleProgressesForActor().associateBy { it.puzzleId }
            }
            val actorGameStatusesDeferred = async {
                puzzleRepository.listPuzzleGameStatuses(actorUser.userId).associateBy { it.gameId }
            }
            val actorPuzzles = actorPuzzlesDeferred.await()
            val actorGameStatusesByTournamentId = actorGameStatusesDeferred.await()
            val actorProgressByPuzzleId = actorProgressesDeferred.await()
            val actorDailyPuzzles = actorPuzzles.filterIsInstance<DailyPuzzle>()
            val actorOnboardingPuzzles = actorPuzzles.filterIsInstance<OnboardingPuzzle>()
            // The returned puzzles, not the raw actor list, decide which game packages are fetched
            // and which items are built.
            val loadedPuzzles = loadPuzzles(
                actorDailyPuzzles,
                actorOnboardingPuzzles,
                actorGameStatusesByTournamentId,
                actorProgressByPuzzleId,
            )
            // Collecting ids into a set requests each game package once even when several puzzles
            // share a gameId.
            val gamePackageIds = loadedPuzzles.map { it.gameId }.toSet()
            // The game packages and the hidden set are fetched in parallel, as a second round
            // after the use case returns.
            val gamePackagesDeferred = async {
                gamePackageRepository.gamePackages(gamePackageIds).associateBy { it.id }
            }
            val hiddenDeferred = async {
                tournamentPreferences.hidden()
            }
            val gamePackages = gamePackagesDeferred.await()
            // The items built next are sorted by three keys. The first is Int.MAX_VALUE - 1 -
            // league ordinal: ordinal 2 gives MAX-3, ordinal 0 gives MAX-1, and no league gives
            // MAX, so higher leagues come first and puzzles without a league come last. The second
            // is Int.MAX_VALUE - participantCount: a count of 10 gives MAX-10 and sorts ahead of a
            // count of 3. Ties end in ascending game package name.
            val hidden = hiddenDeferred.await()

            // Puzzles without a known game package are skipped
            val sortedPuzzles = loadedPuzzles.mapNotNull<Puzzle, PuzzleListPuzzle> { puzzle ->
                val gamePackage = gamePackages[puzzle.gameId] ?: return@mapNotNull null

                // Puzzles that are neither daily nor onboarding produce null and are dropped.
                when (puzzle) {
                    is DailyPuzzle -> {
                        // With no status for this game, lastPlayed is null and TrophyCount.valueOf
                        // receives null.
                        val puzzleGameStatus = actorGameStatusesByTournamentId[puzzle.gameId]

                        PuzzleListPuzzle.Daily(
                            puzzle = puzzle,
                            gamePackage = gamePackage,
                            lastPlayed = puzzleGameStatus?.entitlement?.updateDate,
                            progress = actorProgressByPuzzleId[puzzle.puzzleId],
                            trophyCounts = TrophyCount.valueOf(puzzleGameStatus),
                        )
                    }
                    is OnboardingPuzzle -> {
                        // The count comes from the first actor puzzle with the same gameId and
                        // falls back to 0 when none matches.
                        val participantCount = actorPuzzles
                            .find { it.gameId == puzzle.gameId }?.participantCount ?: 0

                        PuzzleListPuzzle.Onboarding(
                            puzzle = puzzle,
                            gamePackage = gamePackage,
                            participantCount = participantCount,
                            progress = actorProgressByPuzzleId[puzzle.puzzleId],
                        )
                    }
                    else -> null
                }
            }.sortedWith(
                compareBy(
                    { Int.MAX_VALUE - 1 - (it.puzzle.league?.ordinal ?: -1) },
                    { Int.MAX_VALUE - it.participantCount },
                    { it.gamePackage.name },
                )
            )

            // Onboarding puzzles not started yet
            val onboarding = sortedPuzzles
                .filterIsInstance<PuzzleListPuzzle.Onboarding>()
                .filter { !actorProgressByPuzzleId.containsKey(it.puzzle.puzzleId) }
            // Running event puzzles not started yet
            val eventPuzzles = sortedPuzzles
                .filterIsInstance<PuzzleListPuzzle.Daily>()
                .filter {
                    // Compares against the single now captured at the start of loading.
                    it.puzzle.isEvent && !it.puzzle.isFinished(now) &&
                        !actorProgressByPuzzleId.containsKey(it.puzzle.puzzleId)
                }
            // Daily puzzles not started yet, events only when the actor has a game status for them
            val playedPuzzles = sortedPuzzles
                .filterIsInstance<PuzzleListPuzzle.Daily>()
                .filterNot {
                    (it.puzzle.isEvent && !actorGameStatusesByTournamentId.containsKey(it.puzzle.gameId)) ||
                        actorProgressByPuzzleId.containsKey(it.puzzle.puzzleId)
                }
            // Puzzles the actor has progress on
            val joinedPuzzles = sortedPuzzles
                .filter { actorProgressByPuzzleId.containsKey(it.puzzle.puzzleId) }

            // The lists can overlap. An unfinished event puzzle with a game status and no progress
            // appears in both eventPuzzles and playedPuzzles. joinedPuzzles holds both onboarding
            // and daily items that have progress. Each list keeps the sorted order.
            updateState {
                State.Loaded(
                    onboarding = onboarding,
                    eventPuzzles = eventPuzzles,
                    playedPuzzles = playedPuzzles,
                    joinedPuzzles = joinedPuzzles,
                    hidden = hidden,
                )
            }
        }
    }

    /**
     * Returns null for every event while the state is Loading.
     */
    override fun reduce(state: State, event: Event): State? {
        return when (state) {
            is State.Loaded -> when (event) {
                is Event.Show -> {
                    // The write is launched without being awaited, so the returned state shows the
                    // change before it is stored. Removing an id that is not hidden leaves the set
                    // unchanged.
                    coroutineScope.launch {
                        tournamentPreferences.show(event.tournamentId)
                    }
                    state.copy(
                        hidden = state.hidden - event.tournamentId
                    )
                }
                is Event.Hide -> {
                    // Adding an id that is already hidden leaves the set unchanged, since hidden
                    // is a Set.
                    coroutineScope.launch {
                        tournamentPreferences.hide(event.tournamentId)
                    }
                    state.copy(
                        hidden = state.hidden + event.tournamentId
                    )
                }
            }
            else -> null
        }
    }

    /**
     * Both events carry a tournament id that is used as a key in the hidden set.
     */
    sealed class Event {
        data class Show(
            val tournamentId: String,
        ) : Event()

        data class Hide(
            val tournamentId: String,
        ) : Event()
    }

    sealed class State {
        object Loading : State()

        /**
         * Item lists are built once during loading; only hidden changes afterwards, through
         * reduce.
         */
        data class Loaded(
            val onboarding: List<PuzzleListPuzzle>,
            val eventPuzzles: List<PuzzleListPuzzle>,
            val playedPuzzles: List<PuzzleListPuzzle>,
            val joinedPuzzles: List<PuzzleListPuzzle>,
            val hidden: Set<String>,
        ) : State()
    }
}
