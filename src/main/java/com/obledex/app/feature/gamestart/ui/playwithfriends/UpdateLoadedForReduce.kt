/*
 * Applies the suspending function to a Loaded state only; any other state gives null without
 * calling it.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

private suspend fun updateLoadedForReduce(state: Any, function: suspend (PlayWithFriendsViewModel.State.Loaded) -> Any?): Any? {
    return (state as? PlayWithFriendsViewModel.State.Loaded)?.let { loaded -> function(loaded) }
}
