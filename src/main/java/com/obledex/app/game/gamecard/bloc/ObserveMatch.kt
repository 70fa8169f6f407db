/*
 * Starts match observation in the receiver scope; any event other than MatchContextChanged makes
 * the cast throw.
 */
package com.obledex.app.game.gamecard.bloc

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observeMatchChange(
    bloc: GameCardBloc,
    event: Any?
) {
    bloc.observeMatch((event as GameCardEvent.MatchContextChanged).matchContext, this)
}
