package com.obledex.app.feature.user.ui.profile.bloc

// Runs the callback only when the state is Loaded; otherwise yields null.
class UserProfileBlocUpdateStateOf3(
    private val callback: suspend (UserProfileState.Loaded) -> Any?
) {
    /**
     * A null state never reaches the callback; exceptions from the callback propagate.
     */
    suspend operator fun invoke(state: Any?): Any? = (state as? UserProfileState.Loaded)?.let { callback(it) }
}
