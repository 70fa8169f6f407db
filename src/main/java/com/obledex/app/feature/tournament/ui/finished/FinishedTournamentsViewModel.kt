/*
 * Builds the list of finished tournaments the current actor joined and exposes it as screen state.
 * The state starts as Loading. onStart launches load, which fetches, filters and enriches the
 * tournaments, then dispatches a Loaded event. mapEventToState turns that event into the Loaded
 * state.
 */
package com.obledex.app.feature.tournament.ui.finished

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.api.gamePackages
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.tournament.domain.models.FinishedTournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * BLoC — "Torneios encerrados". Lista os torneios dos quais o ator participou e que já foram
 * encerrados.
 *
 * `GamePackage` é resolvido via [gamePackages] para todos os torneios de uma vez. A ordem é
 * pela data de término, decrescente.
 */
class FinishedTournamentsViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val repository: TournamentRepository,
    private val rankingManager: RankingManager,
    private val gamePackageManager: GamePackageManager
) : Bloc<FinishedTournamentsViewModel.State, FinishedTournamentsViewModel.Event>(State.Loading),
    ScreenViewModel {

    init {
        start()
    }

    override fun onStart() {
        // load runs in the bloc's coroutine scope, so the state stays Loading until it dispatches
        // its event.
        coroutineScope.launch { load() }
    }

    /**
     * Event.Loaded is the only event turned into state; any other event emits nothing and leaves
     * the current state in place.
     */
    override fun CoroutineScope.mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Loaded -> flow { emit(State.Loaded(event.tournaments)) }
        else -> emptyFlow()
    }

    private suspend fun load() {
        val actor = actorManager.actorUser()
        // distinctBy keeps only the first entry for each tournamentId, so a repeated tournament
        // shows once.
        val finished = repository.listTournaments()
            .filter { it.finished && it.hasJoined(actor.userId) }
            .distinctBy { it.tournamentId }

        // The lookup is keyed by package id so each tournament can find its package by gameId.
        val gamePackagesById = gamePackages(gamePackageManager, finished.map { it.gameId })
            .toMap { it.id }

        val items = finished.mapNotNull { tournament ->
            val gamePackage = gamePackagesById[tournament.gameId] ?: return@mapNotNull null
            // Position is the 1-based index of the actor in participantUserIds: index 0 gives
            // position 1, and an absent actor gives null.
            val position = tournament.participantUserIds.indexOfFirstOrNull { it == actor.userId }
                ?.let { it.plus(1) }
            // enteredTopTen is only asked when a position exists; otherwise it is false.
            val enteredTopTen = position != null && tournament.enteredTopTen(position)
            FinishedTournament(
                tournament = tournament,
                gamePackage = gamePackage,
                position = position,
                enteredTopTen = enteredTopTen
            )
        }.sortedByDescending { it.tournament.endDate.time }

        // The items go through an event rather than straight into state, so mapEventToState
        // produces State.Loaded.
        add(Event.Loaded(items))
    }

    sealed class State {
        object Loading : State()
        data class Loaded(val tournaments: List<FinishedTournament>) : State()
    }

    sealed class Event {
        data class Loaded(val tournaments: List<FinishedTournament>) : Event()
    }
}
