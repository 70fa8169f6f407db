package com.obledex.app.screens.games.bloc

import kotlinx.coroutines.CoroutineScope

/**
 * Observes game of the week changes.
 */
internal class GameOfTheWeekObserver(private val bloc: GamesBloc) {
    /**
     * Runs bloc.observeGameOfTheWeek in the caller's coroutine and suspends until it returns.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        bloc.observeGameOfTheWeek()
    }
}
