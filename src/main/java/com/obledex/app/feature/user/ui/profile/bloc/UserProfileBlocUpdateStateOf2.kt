package com.obledex.app.feature.user.ui.profile.bloc

// Runs the callback only when the state is Loaded; otherwise yields null.
class UserProfileBlocUpdateStateOf2(
    private val callback: suspend (UserProfileState.Loaded) -> Any?
) {
    /**
     * A null result may also come from the callback itself, not only skipping.
     */
    suspend operator fun invoke(state: Any?): Any? = (state as? UserProfileState.Loaded)?.let { callback(it) }
}
