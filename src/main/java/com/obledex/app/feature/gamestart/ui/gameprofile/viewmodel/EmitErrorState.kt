package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the error state to the given collector.
 */
internal class EmitErrorState {

    /**
     * Accepting a collector of any supertype lets broader state collectors receive the error.
     */
    suspend fun emitTo(collector: FlowCollector<in GameProfileState>) {
        collector.emit(GameProfileState.Error)
    }
}
