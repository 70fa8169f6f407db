/*
 * Events for the match players bloc: a callback that rewrites the state, or an OK click.
 */
package com.obledex.app.game.matchplayers.bloc

import com.obledex.app.core.bloc.UpdateStateEvent

sealed class MatchPlayersEvent {
    /**
     * The suspend callback gets the current state and may return null.
     */
    data class UpdateState(
            override val callback: suspend (MatchPlayersState) -> MatchPlayersState?
    ): MatchPlayersEvent(), UpdateStateEvent<MatchPlayersState>

    object OkClicked: MatchPlayersEvent()
}
