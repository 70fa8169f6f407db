package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

/**
 * Applies [callback] to the state if it is [GameProfileState.Loaded]; returns null otherwise.
 */
@JvmInline internal value class LoadedStateUpdater(private val callback: suspend (GameProfileState.Loaded) -> GameProfileState) {

    suspend operator fun invoke(state: Any?): GameProfileState? {
        // For null or non-loaded states the callback never runs and null is returned.
        val loaded = (state as? GameProfileState.Loaded) ?: return null
        return callback(loaded)
    }
}
