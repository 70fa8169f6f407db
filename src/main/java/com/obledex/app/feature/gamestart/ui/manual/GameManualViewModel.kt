/*
 * Loads the game package behind a manual screen and exposes it as a Loading, Error or Loaded
 * state. The game id comes from GameManualArgs when the destination carries them, otherwise from a
 * raw String argument, and construction throws if neither is present. Construction calls start(),
 * and onStart looks up the package in a coroutine and replaces the state through updateState
 * callbacks.
 */
package com.obledex.app.feature.gamestart.ui.manual

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.components.navigator.GameManualArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

class GameManualViewModel(
    private val destination: NavigationDestination,
    private val gamePackageManager: GamePackageRepository
) :
    Bloc<GameManualViewModel.State, GameManualViewModel.Event>(initialState = State.Loading),
    ScreenViewModel {
    sealed class State {
        object Loading : State()
        object Error : State()
        /**
         * anchor is only filled when the destination args were GameManualArgs; a plain String id
         * always gives null.
         */
        data class Loaded(val gamePackage: GamePackage, val anchor: String? = null) : State()
    }

    sealed class Event {
        data class UpdateState(override val callback: suspend (State) -> State?) : Event(),
            UpdateStateEvent<State>
    }

    private val args = this.destination.args as? GameManualArgs
    private val gameId: String

    init {
        // GameManualArgs supplies its gameId; a String arg such as "abc" is used as the id itself;
        // null args or any other type throw IllegalArgumentException.
        this.gameId = args?.gameId ?: let {
            val args = this.destination.args
                ?: throw IllegalArgumentException("no args provided")
            args as? String
                ?: throw IllegalArgumentException("unable to cast args to String")
        }

        // Placed after gameId is assigned so anything started here can read it.
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            val gp = gamePackageManager.gamePackage(gameId)
            // An unknown id ends in Error with no retry.
            if (gp == null) {
                updateState { State.Error }
            } else {
                updateState { State.Loaded(gp, args?.anchor) }
            }
        }

    }

    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event =
        Event.UpdateState(callback)

    /**
     * No events produce state, so changes arrive only through UpdateState callbacks.
     */
    override fun mapEventToState(event: Event) = emptyFlow<State>()
}
