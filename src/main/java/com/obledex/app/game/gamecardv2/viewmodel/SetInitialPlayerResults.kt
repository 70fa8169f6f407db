package com.obledex.app.game.gamecardv2.viewmodel

/**
 * Sets initial player results.
 *
 * It just copies the given [initialPlayerResults] player results into the state.
 */
internal class SetInitialPlayerResults(
    private val initialPlayerResults: Map<Int, PlayerResult>
) : suspend (ResultsViewModel.State) -> ResultsViewModel.State {
    /**
     * Replaces existing results outright; an empty map leaves the state with none.
     */
    override suspend fun invoke(state: ResultsViewModel.State): ResultsViewModel.State =
        state.copy(playerResults = initialPlayerResults)
}
