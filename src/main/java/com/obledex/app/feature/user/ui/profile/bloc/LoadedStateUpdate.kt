/*
 * Applies the given transform only when handed a Loaded profile state; anything else, null
 * included, yields null.
 */
package com.obledex.app.feature.user.ui.profile.bloc

internal class LoadedStateUpdate(
    private val callback: suspend (UserProfileState.Loaded) -> UserProfileState,
) {
    suspend operator fun invoke(state: Any?) = when(state) {
        is UserProfileState.Loaded -> callback(state)
        else -> null
    }
}
