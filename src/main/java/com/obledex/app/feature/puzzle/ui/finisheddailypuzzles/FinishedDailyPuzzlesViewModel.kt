/*
 * Builds the summary shown after daily puzzles are finished. Creating the view model checks the
 * navigation args, then launches one coroutine that loads the finished puzzles' achievements,
 * reads the player's jewel holdings and collects the trophies to display. That coroutine then
 * replaces the initial Loading state with a single Summary. The achievements come either from the
 * puzzle and game package repositories or from built-in sample data, depending on the args. No
 * events are declared, so after loading the state does not change.
 */
package com.obledex.app.feature.puzzle.ui.finisheddailypuzzles

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.DailyPuzzlesFinishedArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.LeagueEntitlement
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.PuzzleType
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.tournament.domain.models.Trophy
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Starts in State.Loading. The base class supplies coroutineScope, updateState and the reduce
 * hook.
 */
internal class FinishedDailyPuzzlesViewModel(
    val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val getHoldings: GetHoldingsUseCase,
    private val puzzleRepository: PuzzleRepository,
    private val gamePackageRepository: GamePackageRepository,
) : AbstractStateReducerFlowViewModel<FinishedDailyPuzzlesViewModel.State, FinishedDailyPuzzlesViewModel.Event>(State.Loading), ScreenViewModel {

    /**
     * Property initializers run in declaration order before the init block, so args and logger are
     * ready when loading starts. Missing args, or args of another type, throw
     * IllegalArgumentException and the view model is never built.
     */
    private val args = requireNotNull(destination.args) { "no args provided" }
        .let { it as? DailyPuzzlesFinishedArgs }
        ?: throw IllegalArgumentException("unable to cast args to ${DailyPuzzlesFinishedArgs::class.java.simpleName}")

    private val logger: Logger = EloLogger()

    init {
        coroutineScope.launch {
            val appLanguage = Locale.getDefault().language
            val user = actorManager.actorUser()

            // Each step below awaits the previous one, and the state is published only after all
            // of them finish.
            val achievements = loadAchievements(user)

            val holdings = getHoldings(true)
            // The first Jewel holding supplies the balance. If no Jewel entry exists, the balance
            // shown is 0.
            val myJewels = holdings.firstOrNull { it.asset == Asset.Jewel }?.count?.toInt() ?: 0
            val jewelsEarned = achievements.sumOf { it.jewelsEarned }

            // Trophies are read from each puzzle's league and merged into a set, so a trophy
            // shared by several leagues appears once. Puzzles without a league add nothing.
            val trophies = achievements.mapNotNull { it.puzzle.league?.trophies }.flatten().toSet()
                .let { trophyList ->
                    // Fall back to the default puzzle trophies when no league provides any
                    if (trophyList.isEmpty()) listOf(
                        Trophy.BluePuzzle,
                        Trophy.SilverPuzzle,
                        Trophy.GoldPuzzle,
                    ) else trophyList
                }
                .let {
                    // Reorders the trophies by enum ordinal. With three trophies of ordinals 0, 1
                    // and 2 the result is 1, 2, 0. With four trophies of ordinals 0 to 3 it is 1,
                    // 3, 2, 0. With two it is highest first. Any other count keeps the set's
                    // insertion order.
                    when (it.size) {
                        2 -> it.sortedByDescending { t -> t.ordinal }
                        3 -> it.sortedBy { t -> t.ordinal }.let { tl ->
                            listOf(tl[1], tl[2], tl[0])
                        }
                        4 -> it.sortedBy { t -> t.ordinal }.let { tl ->
                            listOf(tl[1], tl[3], tl[2], tl[0])
                        }
                        else -> it
                    }
                }
                .toList()

            // Always replaces the state with Summary, whatever the previous state was.
            updateState {
                State.Summary(
                    jewelsEarned = jewelsEarned,
                    jewelsCount = myJewels,
                    details = achievements,
                    trophies = trophies,
                )
            }
        }
    }

    private suspend fun loadAchievements(actorUser: User): List<PuzzleTrophyAchievement> {
        // args.dummy decides whether the repositories are queried at all.
        val puzzles = if (args.dummy) loadFakeAchievements() else loadRealAchievements(actorUser)

        logger.info { "progresses:\n${puzzles.joinToString()}" }

        return puzzles
    }

    private suspend fun loadRealAchievements(actorUser: User): List<PuzzleTrophyAchievement> {
        // Only DailyPuzzle results are kept. If two results share a puzzleId, associateBy keeps
        // the last one.
        val puzzles = puzzleRepository.listPuzzlesById(args.puzzleIds).filterIsInstance<DailyPuzzle>().associateBy { it.puzzleId }
        val progresses = puzzleRepository.listPuzzleProgressesByPuzzleId(args.puzzleIds, true)
        // Each gameId is requested once, because the ids are first gathered into a set.
        val gamePackages = gamePackageRepository.gamePackages(puzzles.map { it.value.gameId }.toSet()).associateBy { it.id }
        // Fetches every game status of the user, not only the ones for these puzzles, and keys
        // them by gameId for lookup.
        val gameStatuses = puzzleRepository.listPuzzleGameStatuses(actorUser.userId).associateBy { it.gameId }

        // Builds one achievement per progress. A progress is dropped when its puzzle was not
        // loaded as a DailyPuzzle or its game package is missing. A missing game status is passed
        // on as null.
        return progresses.mapNotNull { progress ->
            PuzzleTrophyAchievement.map(
                puzzle = puzzles[progress.puzzleId] ?: return@mapNotNull null,
                progress = progress,
                puzzleGameStatus = puzzles[progress.puzzleId]?.gameId?.let { gameStatuses[it] },
                gamePackage = gamePackages[puzzles[progress.puzzleId]?.gameId ?: return@mapNotNull null] ?: return@mapNotNull null,
            )
        }
    }

    // Sample achievements used when the args ask for dummy data
    private suspend fun loadFakeAchievements(): List<PuzzleTrophyAchievement> {
        // Each id is looked up as a real game package, and ids the repository doesn't return
        // produce no sample.
        val gamePackages = listOf("reducto", "hexaducto", "dicetime")

        return gamePackages.mapNotNull { gamePackageId ->
            val gamePackage = gamePackageRepository.gamePackage(gamePackageId) ?: return@mapNotNull null

            val gamePuzzle = DailyPuzzle(
                puzzleId = gamePackageId,
                type = PuzzleType.Daily,
                startDate = EloClock.now(),
                endDate = EloClock.now(),
                gameId = gamePackageId,
                levels = listOf(1, 2, 3),
                levelRewards = listOf(
                    mapOf(Asset.Jewel to 100L),
                    emptyAssets,
                    emptyAssets,
                ),
                league = when {
                    // Selects the sample league for the puzzle; ids not listed here get Ruby.
                    gamePackageId == "hexaducto" -> DailyPuzzleLeague.Ruby
                    gamePackageId == "dicetime" -> DailyPuzzleLeague.Gold
                    else -> DailyPuzzleLeague.Ruby
                },
                runCount = 7,
            )

            // Only "reducto" gets a reward and full pointsPerRun. The other two get no reward and
            // partial pointsPerRun, so the sample covers both outcomes.
            val reward = (if (gamePackageId == "hexaducto" || gamePackageId == "dicetime") null else Asset.PuzzlePieceRuby)
            // Holds seven entries per run list, matching runCount = 7 above. An example of the
            // partial points is 3, 3, 2, 0, 3, 3, 3.
            val progress = PuzzleProgress(
                puzzleId = gamePackageId,
                startsPerRun = listOf(1, 1, 1, 1, 1, 1, 1),
                pointsPerRun = if (reward != null) listOf(3, 3, 3, 3, 3, 3, 3) else listOf(3, 3, 2, 0, 3, 3, 3),
                finished = true,
                reward = if (reward != null) mapOf(
                    reward to 1L,
                    Asset.Jewel to 100L,
                ) else null,
            )

            // Sets the current league to differ per game from the puzzle's league, so the sample
            // covers several entitlement levels.
            val gameStatus = PuzzleGameStatus(
                userId = "abc",
                gameId = gamePackageId,
                entitlement = LeagueEntitlement(
                    current = when {
                        gamePackageId == "hexaducto" -> DailyPuzzleLeague.Gold
                        gamePackageId == "dicetime" -> DailyPuzzleLeague.Silver
                        else -> DailyPuzzleLeague.Ruby
                    },
                    previous = DailyPuzzleLeague.Ruby,
                    max = gamePuzzle.league ?: DailyPuzzleLeague.Silver,
                    updateDate = EloClock.now(),
                    count = 1,
                ),
                rewards = emptyAssets,
            )

            // Uses the same mapping as the real data path, so the sample data goes through the
            // same achievement logic.
            PuzzleTrophyAchievement.map(
                puzzle = gamePuzzle,
                progress = progress,
                puzzleGameStatus = gameStatus,
                gamePackage = gamePackage,
            )
        }
    }

    /**
     * While Loading, every event is ignored. Summary states go to the overload below.
     */
    override fun reduce(
        state: State,
        event: Event,
    ): State = when (state) {
        State.Loading -> state
        is State.Summary -> reduce(state, event)
    }

    /**
     * Returns the summary unchanged. Event has no subclasses yet, so there is nothing to handle.
     */
    private fun reduce(state: State.Summary, event: Event): State {

        return state
    }

    override fun handleBack() = true

    sealed class Event

    /**
     * Loading is the only state before data arrives. Summary is the only state after it.
     */
    sealed class State {
        object Loading : State()

        data class Summary(
            val jewelsEarned: Int,
            val jewelsCount: Int,
            val details: List<PuzzleTrophyAchievement>,
            val trophies: List<Trophy>,
        ) : State() {
            /**
             * Groups achievements by trophy, with null as its own key, then keeps only the group
             * sizes. Example: trophies Gold, Gold and null give Gold to 2 and null to 1.
             */
            val counts = mutableMapOf<Trophy?, MutableList<PuzzleTrophyAchievement>>().apply {
                details.forEach { detail ->
                    this.getOrPut(detail.trophy) { mutableListOf() }.add(detail)
                }
            }.mapValues { it.value.size }

            /**
             * Counts only achievements that earned a trophy. The example above gives 2.
             */
            val puzzleCount = counts.filterKeys { it != null }.values.sum()
        }
    }


}
