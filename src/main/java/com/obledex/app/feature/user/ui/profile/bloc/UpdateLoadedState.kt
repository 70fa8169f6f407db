/*
 * Wraps a Loaded-state transform so it runs only on Loaded states; other states yield null.
 */
package com.obledex.app.feature.user.ui.profile.bloc

internal inline fun updateLoadedState(
    crossinline callback: suspend UserProfileState.Loaded.() -> UserProfileState
): suspend (UserProfileState) -> UserProfileState? {
    return { state ->
        (state as? UserProfileState.Loaded)?.callback()
    }
}
