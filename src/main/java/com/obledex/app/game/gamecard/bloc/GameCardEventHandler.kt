/*
 * Maps an event and the current state to a flow of states, run as a CoroutineScope extension.
 */
package com.obledex.app.game.gamecard.bloc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface GameCardEventHandler<T : GameCardState> {
    fun CoroutineScope.mapEventToState(currentState: T, event: Any): Flow<GameCardState>
}
