package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.TypedEvent

/**
 * T is reified so its class can be passed on. The cast throws ClassCastException if data is not a
 * T.
 */
suspend inline fun <reified T : Any> MatchCommandQueue.invoke(matchKey: MatchKey, command: Command): TypedEvent<T> {
    val raw = invoke(matchKey, command, T::class)
    return TypedEvent(raw, raw.data as T)
}


inline fun <reified T : Any> MatchCommandQueue.execute(matchKey: MatchKey?, command: Command, crossinline callback: (Result<TypedEvent<T>>) -> Unit) {
    execute(matchKey, command, T::class) { result ->
        val raw = result.getOrNull()
        val typedEvent = if (raw == null) {
            result.exceptionOrNull()
                ?.let { Result.failure(it) }
        } else {
            Result.success(TypedEvent(raw, raw.data as T))
        }
        // A success whose value is null has no exception to pass on, so it becomes a failure with
        // IllegalStateException.
        callback(typedEvent ?: Result.failure(IllegalStateException()))
    }
}
