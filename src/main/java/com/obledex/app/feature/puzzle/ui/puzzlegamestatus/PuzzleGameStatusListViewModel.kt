/*
 * Loads one user's puzzle game statuses once, when the view model is created, and turns them into
 * trophy counts for each game. The init coroutine reads the statuses for the user id in the
 * navigation arguments and fetches the game packages they reference. It then converts the statuses
 * with map and resolves both the acting user and the viewed user. Finally it replaces the initial
 * Loading state with a single Loaded state.
 */
package com.obledex.app.feature.puzzle.ui.puzzlegamestatus

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.PuzzleGameStatusListArgs
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.TrophyCount
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.tournament.domain.models.Trophy
import kotlinx.coroutines.launch

class PuzzleGameStatusListViewModel(
    destination: NavigationDestination,
    private val puzzleRepository: PuzzleRepository,
    private val gamePackageRepository: GamePackageRepository,
    private val userManager: UserManager
) : AbstractStateReducerFlowViewModel<PuzzleGameStatusListViewModel.State, PuzzleGameStatusListViewModel.Event>(State.Loading) {

    /**
     * Throws IllegalArgumentException both when the destination has no arguments and when they are
     * of another type.
     */
    private val args: PuzzleGameStatusListArgs = requireNotNull(destination.args) { "no args provided" }
        .let { it as? PuzzleGameStatusListArgs }
        ?: throw IllegalArgumentException("unable to cast args to ${PuzzleGameStatusListArgs::class.java.simpleName}")

    sealed interface Event
    data class TrophyCountsByGame(
        val trophyCounts: List<TrophyCount>,
        val gamePackage: GamePackage
    )

    sealed interface State {
        object Loading : State
        data class Loaded(
            val actor: User,
            val user: User,
            val trophyCountsByGames: List<TrophyCountsByGame>,
        ) : State
    }
    init {
        coroutineScope.launch {
            val puzzleGameStatuses = puzzleRepository.listPuzzleGameStatuses(userId = args.userId)
            val gamePackageIds = puzzleGameStatuses.map { it.gameId }
            val gamePackages = gamePackageRepository.gamePackages(gamePackageIds)

            // Packages are keyed by id so each status can find its game; if two packages share an
            // id, associateBy keeps the last one.
            val trophyCountsByGames = map(
                puzzleGameStatuses = puzzleGameStatuses,
                gamePackages = gamePackages.associateBy { it.id }
            )

            val actor = userManager.actorUser()
            // If the user is not found, this throws and ends the coroutine before updateState, so
            // the state stays Loading.
            val user = requireNotNull(userManager.userByUserId(args.userId))

            updateState {
                State.Loaded(
                    actor = actor,
                    user = user,
                    trophyCountsByGames = trophyCountsByGames
                )
            }
        }
    }

    /**
     * Builds one entry per status whose package is known, in status order, then sorts the whole
     * list by package name.
     */
    private fun map(
        puzzleGameStatuses: Collection<PuzzleGameStatus>,
        gamePackages: Map<String, GamePackage>
    ): List<TrophyCountsByGame> = buildList {
        // Fixed order of the trophy counts inside every game entry.
        val assets = listOf(
            Asset.PuzzlePieceBlue,
            Asset.PuzzlePieceSilver,
            Asset.PuzzlePieceGold,
            Asset.PuzzlePieceRuby
        )
        puzzleGameStatuses.forEach { gameStatus ->

            val gamePackage = gamePackages[gameStatus.gameId]
            // Statuses whose game package was not returned are dropped.
            if (gamePackage != null) {
                // Assets without a matching trophy are skipped, and a missing reward counts as 0.
                // Example: rewards holding only 3 gold pieces give 0, 0, 3, 0 for blue, silver,
                // gold and ruby.
                val trophyCounts = assets.mapNotNull { asset ->
                    val trophy = Trophy.valueOfAsset(asset)
                    trophy?.let { trophy ->
                        val count = gameStatus.rewards[asset] ?: 0L
                        TrophyCount(trophy, count.toInt())
                    }
                }
                add(
                    TrophyCountsByGame(
                        trophyCounts = trophyCounts,
                        gamePackage = gamePackage
                    )
                )
            }
        }
    }.sortedBy { it.gamePackage.name }

    override fun reduce(state: State, event: Event): State? = null
}
