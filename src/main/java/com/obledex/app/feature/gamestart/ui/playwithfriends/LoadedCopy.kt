package com.obledex.app.feature.gamestart.ui.playwithfriends

import com.obledex.app.feature.gamestart.ui.playwithfriends.PlayWithFriendsViewModel.State

// Clears the sixth property of the loaded state and keeps all others.
internal fun reduceLoadedCopy(loaded: State.Loaded): State {
    // The result is always Loaded, though it is typed as the broader State.
    return loaded.copy(error = null)
}
