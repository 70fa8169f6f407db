/*
 * Defines the closed set of events for the game profile view model, covering user actions such as
 * choosing a language or opponent, plus pool-match, error and state-update signals.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

internal sealed class GameProfileEvent {
    data class ChangeLanguage(val language: String) : GameProfileEvent()
    object OnError : GameProfileEvent()
    /**
     * The player defaults to null, so this event can be sent without a chosen player.
     */
    data class GotoSubscription(val player: GameStartPlayer? = null) : GameProfileEvent()
    object PlayWithFriends : GameProfileEvent()
    data class PlayWith(val player: GameStartPlayer) : GameProfileEvent()
    object SelectGroup : GameProfileEvent()
    data class PoolMatchesUpdated(val poolMatches: List<GameStartPlayer.PoolMatch>) : GameProfileEvent()
    /**
     * The suspend callback maps the current state to a new one and may return null; implementing
     * UpdateStateEvent lets it be handled as that type.
     */
    data class UpdateState(override val callback: suspend (GameProfileState) -> GameProfileState?) : GameProfileEvent(),
        UpdateStateEvent<GameProfileState>
    data class Error(val error: Throwable) : GameProfileEvent()
}
