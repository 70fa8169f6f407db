/*
 * Applies a match change by handing the held player list to the state's update and returning its
 * result.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.game.chatcard.model.ChatCardPlayer

class OnMatchChangedPlayers internal constructor(
        private val players: List<ChatCardPlayer>,
) {

    suspend operator fun invoke(
            state: ChatCardState,
    ) = state.update(players = players)
}
