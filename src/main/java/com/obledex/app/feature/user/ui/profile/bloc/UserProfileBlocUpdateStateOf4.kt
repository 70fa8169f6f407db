package com.obledex.app.feature.user.ui.profile.bloc

// Runs the callback only when the state is Loaded; otherwise yields null.
class UserProfileBlocUpdateStateOf4(
    private val callback: suspend (UserProfileState.Loaded) -> Any?
) {
    /**
     * The caller suspends until the callback finishes and receives its value unchanged.
     */
    suspend operator fun invoke(state: Any?): Any? = (state as? UserProfileState.Loaded)?.let { callback(it) }
}
