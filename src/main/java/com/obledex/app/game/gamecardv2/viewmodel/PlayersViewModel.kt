/*
 * Publishes the match's players, mapped to game card players, as view state. Without a match
 * context nothing is collected and the players list stays empty; otherwise collection starts at
 * construction in the view model's coroutine scope. Events change nothing here, because reduce
 * returns null for every event.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.game.domain.mappers.GameCardPlayerMapper
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach

class PlayersViewModel(
    private val matchContext: MatchContext?,
    private val mapGameCardPlayers: GameCardPlayerMapper,
) : AbstractStateReducerFlowViewModel<
    PlayersViewModel.State,
    PlayersViewModel.Event,
    >(
    initialState = State(),
) {
    init {
        start()
    }

    data class State(
        val players: List<GameCardPlayer> = emptyList(),
    )

    interface Event

    override fun reduce(state: State, event: Event): State? {
        return null
    }

    private fun start() {
        val matchContext = this.matchContext ?: return
        // Match updates whose players equal the previous ones are skipped, so other match changes
        // cause no remapping. mapLatest cancels a mapping still running once a newer match
        // arrives.
        matchContext
            .match
            .distinctUntilChangedBy { it.players }
            .mapLatest { mapGameCardPlayers.invoke(it, matchContext.gamePackage) }
            .onEach { players -> updateState { it.copy(players = players) } }
            .launchIn(coroutineScope)
    }
}
