package com.obledex.app.application.initialization

import com.obledex.app.core.components.sound.SoundEngine

import kotlinx.coroutines.flow.FlowCollector

/** Toggles the app-scoped [SoundEngine] from the gate emission: true -> resume (play), false -> pause. */
internal class SoundEngineToggle(
    private val soundEngine: SoundEngine,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Upstream distinctUntilChanged ensures repeated values never re-call resume or pause.
        if (value) soundEngine.resume() else soundEngine.pause()
    }
}
