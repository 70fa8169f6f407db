/*
 * Turns a pool match click into a queued bloc event that updates the clicked match's state within
 * the lane data.
 */
package com.obledex.app.screens.games.bloc

private suspend fun GamesBloc.onPoolMatchItemClicked(
    currentState: GamesState.LanesData,
    event: GamesEvent.PoolMatchItemClicked,
) {
    // A null result ends the handler, so no event is queued.
    val clickedItem = poolMatches.itemClicked(currentState = currentState, item = event.item) ?: return
    // Throws IllegalArgumentException when no update event can be mapped from the callback.
    val updateEvent = requireNotNull(
        mapUpdateStateEvent(
            updateStateCallback = updateLanesState(callback = poolMatchStateUpdate(item = clickedItem)),
        ),
    ) { "no update state event defined" }
    add(updateEvent)
}
