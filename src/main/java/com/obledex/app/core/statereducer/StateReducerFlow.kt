package com.obledex.app.core.statereducer

import kotlinx.coroutines.flow.StateFlow

interface StateReducerFlow<STATE, EVENT> : StateFlow<STATE> {
    fun handleEvent(event: EVENT)
    /**
     * The callback may suspend and may return null instead of a state.
     */
    fun updateState(callback: suspend (STATE) -> STATE?)
}
