/*
 * Passes a Loaded state to the suspending callback and returns its result.
 */
package com.obledex.app.feature.gamestart.ui.playwithfriends

import com.obledex.app.feature.gamestart.ui.playwithfriends.PlayWithFriendsViewModel.State

internal suspend fun reduceLoadedUpdate(
    state: State,
    callback: suspend (State.Loaded) -> State,
): State? {
    // Any other state returns null without calling the callback.
    return when (val value = state) {
        is State.Loaded -> callback(value)
        else -> null
    }
}
