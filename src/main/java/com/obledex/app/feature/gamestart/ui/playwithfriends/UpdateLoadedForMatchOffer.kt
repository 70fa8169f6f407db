/*
 * Runs the suspending function only when the state is Loaded; a null result means the state was
 * not Loaded or the function returned null.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

private suspend fun updateLoadedForMatchOffer(state: Any, function: suspend (PlayWithFriendsViewModel.State.Loaded) -> Any?): Any? {
    return (state as? PlayWithFriendsViewModel.State.Loaded)?.let { loaded -> function(loaded) }
}
