/*
 * Defines the closed set of pool-match events: a screen change, a poll result carrying playable
 * matches, and a join outcome with an optional error.
 */
package com.obledex.app.game.impl.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.components.screen.ScreenViewModel

sealed class PoolMatchEvent {
    data class ScreenSwitched(val screen: ScreenViewModel) : PoolMatchEvent()

    data class PoolMatchesPolled(val matches: List<PlayablePoolMatch>) : PoolMatchEvent()

    data class PoolMatchJoined(
        val matchId: String,
        val round: Int,
        val error: Throwable?
    ) : PoolMatchEvent()
}
