package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Holding

/**
 * Updates the holding in the current state when it is [GamesState.LanesData].
 */
internal class HoldingStateUpdater(private val bloc: GamesBloc) {
    /**
     * Throws IllegalArgumentException if mapUpdateStateEvent yields null; the lambda returns null
     * for any state that is not LanesData.
     */
    suspend operator fun invoke(holding: Holding) {
        bloc.add(
            bloc.mapUpdateStateEvent { state ->
                if (state !is GamesState.LanesData) return@mapUpdateStateEvent null
                state.update(holding = holding)
            } ?: throw IllegalArgumentException("no update state event defined")
        )
    }
}
