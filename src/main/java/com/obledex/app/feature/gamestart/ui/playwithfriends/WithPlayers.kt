/*
 * Sets the loaded state's player list and turns its loading flag off in a single copy.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

private fun withPlayers(loaded: PlayWithFriendsViewModel.State.Loaded, players: List<GameStartPlayer.User>): PlayWithFriendsViewModel.State {
    return loaded.copy(isLoading = false, players = players)
}
