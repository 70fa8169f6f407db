package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

internal class UpdateStateOf(
    private val callback: suspend (GameProfileState.Loaded) -> GameProfileState?,
) {
    // Applies the callback only when the current state is Loaded; otherwise yields null.
    suspend operator fun invoke(current: Any?): GameProfileState? {
        // A null or non-Loaded state yields null without calling the callback.
        val loaded = current as? GameProfileState.Loaded ?: return null
        return callback(loaded)
    }
}
