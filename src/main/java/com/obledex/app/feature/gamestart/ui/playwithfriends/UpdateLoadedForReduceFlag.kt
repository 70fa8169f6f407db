/*
 * Casts the state to Loaded and runs the suspending function on it; a failed cast gives null.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

private suspend fun updateLoadedForReduceFlag(state: Any, function: suspend (PlayWithFriendsViewModel.State.Loaded) -> Any?): Any? {
    return (state as? PlayWithFriendsViewModel.State.Loaded)?.let { loaded -> function(loaded) }
}
