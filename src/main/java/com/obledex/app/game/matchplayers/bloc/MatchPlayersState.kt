/*
 * The match players screen has three states, and only Loaded carries data.
 */
package com.obledex.app.game.matchplayers.bloc

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User

sealed class MatchPlayersState {
    object Loading: MatchPlayersState()
    object NotFound: MatchPlayersState()

    /**
     * The onlineStatus map is keyed by String and is kept apart from players, so a player may have
     * no entry.
     */
    data class Loaded(
        val actor: User,
        val gamePackage: GamePackage,
        val players: List<User>,
        val onlineStatus: Map<String, OnlineStatus>
    ): MatchPlayersState()
}
