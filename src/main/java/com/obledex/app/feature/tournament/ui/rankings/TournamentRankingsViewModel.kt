/*
 * Loads one tournament's rankings screen as a Bloc that turns events into states. A Load event
 * first emits Loading, then a coroutine fetches the tournament, its progress, its game package,
 * the actor user and the leaderboard. That coroutine does not emit directly: it sends its result
 * back as an UpdateState event, whose flow emits the carried state. A missing tournament or
 * missing game package ends the load in Error.
 */
package com.obledex.app.feature.tournament.ui.rankings

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.TournamentRankingsArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboard
import com.obledex.app.feature.tournament.domain.models.hasPlayedToday
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import com.obledex.app.feature.tournament.domain.usecase.LoadTournamentLeaderboardUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class TournamentRankingsViewModel(
    destination: NavigationDestination,
    private val tournamentRepository: TournamentRepository,
    private val gamePackageManager: GamePackageRepository,
    private val userManager: UserManager,
    private val loadTournamentLeaderboard: LoadTournamentLeaderboardUseCase,
) : Bloc<TournamentRankingsViewModel.State, TournamentRankingsViewModel.Event>(initialState = State.Loading),
    ScreenViewModel {

    /**
     * Construction fails with IllegalArgumentException if the destination has no args or its args
     * are not TournamentRankingsArgs, each case with its own message.
     */
    private val args: TournamentRankingsArgs =
        (destination.args ?: throw IllegalArgumentException("no args provided")) as? TournamentRankingsArgs
            ?: throw IllegalArgumentException("unable to cast args to ${TournamentRankingsArgs::class.java.simpleName}")

    init {
        start()
    }

    override fun onStart() {
        // Each Load re-runs the whole fetch, so the screen passes through Loading again before a
        // new result arrives.
        add(Event.Load)
    }

    override fun mapEventToState(event: Event): Flow<State> =
        when (event) {
            Event.Load -> flow {
                emit(State.Loading)
                // Loads in the background and reports the result through an UpdateState event.
                coroutineScope.launch {
                    val tournament = tournamentRepository.getTournament(args.tournamentId)
                    // A missing tournament stops the load before progress or the game package is
                    // requested.
                    if (tournament == null) {
                        add(Event.UpdateState(State.Error))
                        return@launch
                    }
                    val progress =
                        tournamentRepository.getTournamentProgress(args.tournamentId)
                    val gamePackage = gamePackageManager.gamePackage(tournament.gameId)
                    if (gamePackage == null) {
                        add(Event.UpdateState(State.Error))
                        return@launch
                    }
                    val actorUser =
                        userManager.actorUser.filterNotNull().first()
                    val leaderboard =
                        loadTournamentLeaderboard(actorUser, tournament)
                    val loadedState = State.Loaded(
                        actorUser,
                        tournament,
                        gamePackage,
                        leaderboard,
                        actorPlayedToday = tournament.hasPlayedToday(
                            EloClock.now(),
                            progress,
                        ),
                    )
                    add(Event.UpdateState(loadedState))
                }
            }
            is Event.UpdateState -> flow {
                emit(event.state)
            }
            else -> emptyFlow()
        }

    sealed class Event {
        object Load : Event()
        data class UpdateState(val state: State) : Event()
    }

    /**
     * Loaded bundles every value the screen needs, so it is built only once all of them were
     * fetched successfully.
     */
    sealed class State {
        object Loading : State()
        object Error : State()
        data class Loaded(
            val actor: User,
            val tournament: Tournament,
            val gamePackage: GamePackage,
            val leaderboard: TournamentLeaderboard,
            val actorPlayedToday: Boolean,
        ) : State()
    }
}
