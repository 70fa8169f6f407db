/*
 * Builds an update that discards the prior state and yields the given data.
 */
package com.obledex.app.screens.games.bloc

private fun lanesDataUpdate(
    data: GamesState.LanesData,
): suspend (GamesState?) -> (GamesState) = {
    data
}
