/*
 * Loads a finished tournament's result for the current user and publishes it as one Regular state
 * for the screen. On start it fetches the user, then the tournament (or a built-in dummy when the
 * id starts with "dummy:regular"), its game package, the user's achievement and fresh holdings, in
 * that order, because each step needs an earlier result. If any piece is missing, or the
 * tournament or achievement is not the Regular variant, the navigator goes back and the state
 * stays Loading. Events only carry state-update callbacks, so mapEventToState itself never
 * produces a state.
 */
package com.obledex.app.feature.tournament.ui.finished

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.TournamentFinishedArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.TournamentAchievementsUseCase
import com.obledex.app.feature.tournament.extensions.tournamentRanking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

class TournamentFinishedViewModel(
    val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val tournamentRepository: TournamentRepository,
    private val gamePackageManager: GamePackageRepository,
    private val rankingManager: RankingManager,
    private val navigator: EloNavigation,
    private val achievements: TournamentAchievementsUseCase,
    private val getHoldings: GetHoldingsUseCase,
) : Bloc<TournamentFinishedViewModel.State, TournamentFinishedViewModel.Event>(
    State.Loading
), ScreenViewModel {

    private val logger = EloLogger()

    /**
     * Throws IllegalArgumentException while the view model is being built if the destination has
     * no args or they are not TournamentFinishedArgs.
     */
    private val args: TournamentFinishedArgs = run {
        val rawArgs = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(rawArgs as? TournamentFinishedArgs) {
            "unable to cast args to ${TournamentFinishedArgs::class.java.simpleName}"
        }
    }

    /**
     * Tags each warning below with the tournament id, so log lines from one screen can be grouped.
     */
    private val marker = Marker(args.tournamentId)

    init {
        // Property initializers run before this init block, so args and marker are ready when
        // loading begins at construction.
        start()
    }


    /**
     * Only logs the error; it neither changes the state nor navigates away.
     */
    override fun onError(error: Throwable) {
        logger.error(error) {
            "error occured"
        }
    }

    override fun onStart() {
        coroutineScope.launch {
            // load user first
            val currentUser = actorManager.actorUser()

            // A dummy id can carry a game after "#": "dummy:regular#chess" splits into a game id
            // of "chess". Without "#", index 1 is absent and the game falls back to "tictactoe".
            val tournament = if (args.tournamentId.startsWith("dummy:regular")) {
                Tournament.Regular(
                    tournamentId = "dummy",
                    startDate = EloClock.now(),
                    endDate = EloClock.now(),
                    gameId = args.tournamentId.split("#").getOrNull(1) ?: "tictactoe",
                    participantCount = 100,
                    participantUserIds = listOf(currentUser.userId),
                    rewardFirst = mapOf(Asset.Jewel to 200L),
                    rewardSecond = mapOf(Asset.Jewel to 100L),
                    rewardThird = mapOf(Asset.Jewel to 50L),
                )
            } else {
                tournamentRepository.getTournament(tournamentId = args.tournamentId)
            }

            if (tournament == null) {
                logger.warn(marker = marker) {
                    "unable to load tournament ${args.tournamentId}"
                }

                // Returning right after goBack keeps the steps below from running with a null
                // tournament. The same pattern follows each failed load.
                navigator.goBack(destination)
                return@launch
            }

            // load game package
            val gamePackage = gamePackageManager.gamePackage(gameId = tournament.gameId)
            if (gamePackage == null) {
                logger.warn(marker = marker) {
                    "unable to load game package ${tournament.gameId}"
                }

                navigator.goBack(destination)
                return@launch
            }

            // load the achievements
            val achievement = if (args.tournamentId.startsWith("dummy:regular")) {
                // dummy achievement
                TournamentAchievement.Regular(
                    tournamentId = "dummy",
                    gamePackage = gamePackage,
                    timestamp = EloClock.now(),
                    count = 1,
                    trophy = Trophy.FirstPlace,
                    rank = args.rank ?: 1,
                    enteredTopTen = true,
                )
            } else {
                // The use case returns results keyed by tournament id. If the user has no entry
                // for this tournament, the lookup gives null and the screen goes back.
                achievements.list(
                    userId = currentUser.userId,
                    tournaments = listOf(tournament),
                )[tournament.tournamentId]
            }

            if (achievement == null) {
                logger.warn(marker = marker) {
                    "unable to load game achievement"
                }

                navigator.goBack(destination)
                return@launch
            }

            // load the holdings
            val holdings = getHoldings(fresh = true)
            // A missing Jewel entry counts as 0. The holdings are fetched with fresh = true, so
            // the count reflects the current balance.
            val jewelCount = holdings.find { it.asset == Asset.Jewel }?.count?.toInt() ?: 0


            // Past this check both values are smart-cast to Regular, which gives access to the
            // jewel reward fields used below.
            if (achievement !is TournamentAchievement.Regular || tournament !is Tournament.Regular) {
                navigator.goBack(destination)
                return@launch
            }

            val ranking = rankingManager.tournamentRanking(tournament = tournament, userId = currentUser.userId)
            // Ranks 1 to 3 take their own reward before the top-ten flag is checked. For example,
            // rank 5 with enteredTopTen set earns jewelRewardTop10Percent, while rank 12 without
            // the flag earns 0.
            val jewelsEarned = if (achievement.rank == 1) {
                tournament.jewelRewardFirst
            } else if (achievement.rank == 2) {
                tournament.jewelRewardSecond
            } else if (achievement.rank == 3) {
                tournament.jewelRewardThird
            } else if (achievement.enteredTopTen) {
                tournament.jewelRewardTop10Percent
            } else {
                0
            }

            // Points become -1 when the ranking manager has no ranking for this user in the
            // tournament.
            updateState {
                State.Regular(
                    tournament = tournament,
                    gamePackage = gamePackage,
                    achievement = achievement,
                    points = ranking?.points ?: -1,
                    jewelsEarned = jewelsEarned,
                    jewelsCount = jewelCount,
                )
            }
        }
    }

    /**
     * Wraps the callback in Event.UpdateState, so a state change is expressed as an event.
     */
    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event {
        return Event.UpdateState(callback = callback)
    }

    /**
     * Every event here is an UpdateState wrapper, so this mapping adds no states of its own.
     */
    override fun mapEventToState(event: Event): Flow<State> {
        return emptyFlow()
    }

    sealed class State {
        /**
         * Loaded is the common base for every state that shows jewel totals. Loading is the only
         * state without them.
         */
        abstract class Loaded : State() {
            abstract val jewelsEarned: Int
            abstract val jewelsCount: Int
        }

        object Loading : State()

        data class Regular(
            val tournament: Tournament.Regular,
            val gamePackage: GamePackage,
            val achievement: TournamentAchievement.Regular,
            override val jewelsEarned: Int = 0,
            override val jewelsCount: Int = 0,
            val points: Int,
        ) : Loaded() {
            /**
             * Derived from the tournament on each read rather than stored, so it always matches
             * the tournament field.
             */
            val tournamentId: String
                get() = tournament.tournamentId
        }
    }

    sealed class Event {
        data class UpdateState(override val callback: suspend (State) -> State?) : Event(), UpdateStateEvent<State>
    }
}
