package com.obledex.app.screens.games.bloc

import com.obledex.app.billing.domain.models.Holding

/**
 * Re-emits [GamesState.LanesData] with an updated lane count from [holding].
 */
private class LanesCountUpdate(private val holding: Holding) :
    suspend (GamesState.LanesData) -> GamesState {
    /**
     * The holding's count is converted to Int before replacing the lane count.
     */
    override suspend fun invoke(it: GamesState.LanesData): GamesState =
        it.update(count = holding.count.toInt())
}
