/*
 * Forwards an event to GameCardBloc.handleEvent from inside a GameCardState collector, passing
 * that collector and the scope along.
 */
package com.obledex.app.game.gamecard.bloc

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<GameCardState>.collectHandledEvent(
    bloc: GameCardBloc,
    event: Any?,
    scope: CoroutineScope
) {
    bloc.handleEvent(event, scope, this)
}
