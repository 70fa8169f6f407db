/*
 * Defines how MVI stores report what they do. Each entry pairs a store name and a time with a
 * LogEvent and is sent into the sink's channel. The events cover the store's lifecycle, errors,
 * reducer steps and named side-effect steps.
 */
package com.obledex.app.core.mvi

import kotlinx.coroutines.channels.SendChannel

/**
 * Receives the log entries of every store that it is given to.
 */
interface LogSink {
    val sink: SendChannel<LogEntry>
}

/**
 * An event of the store named storeName at time (milliseconds).
 */
data class LogEntry(val storeName: String, val time: Long, val event: LogEvent)

sealed class LogEvent {
    object StoreCreated : LogEvent()
    object StoreFinished : LogEvent()
    data class ErrorEvent(val throwable: Throwable) : LogEvent()

    /**
     * Reducer events carry actions and states as Any, so they can log any action or state type.
     */
    sealed class ReducerEvent : LogEvent() {
        object Start : ReducerEvent()
        data class DispatchState(val state: Any) : ReducerEvent()
        data class InputAction(val action: Any, val state: Any) : ReducerEvent()
        data class Exception(val reason: Throwable) : ReducerEvent()
        data class DispatchToSideEffects(val action: Any) : ReducerEvent()
    }

    /**
     * Every side-effect event carries a name, so entries can be grouped by side effect whatever
     * their kind.
     */
    sealed class SideEffectEvent : LogEvent() {
        abstract val name: String

        data class Start(override val name: String) : SideEffectEvent()
        data class InputAction(override val name: String, val action: Any) : SideEffectEvent()
        data class DispatchingToReducer(override val name: String, val action: Any) : SideEffectEvent()
        data class Custom(override val name: String, val event: Any) : SideEffectEvent()
    }
}
