/*
 * Works out a typed outcome for a command acknowledgement. A successful event is wrapped in a
 * TypedEvent with its data cast to AckData. A failed result keeps its own exception.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.TypedEvent

private class AcknowledgeResultHandler : (Result<Event>) -> Unit {

     override fun invoke(result: Result<Event>) {
        // The cast to AckData is not caught here, so an event carrying other data throws
        // ClassCastException.
        result
            .getOrNull()
            ?.let { event ->
                TypedEvent(
                    event = event,
                    data = event.data as AckData
                )
            }
            .let { eventTyped ->
                if (eventTyped == null && result.getOrNull() == null) {
                    // Only a failed result gets here, because Event is non-null and a success
                    // always gives a TypedEvent. The failure keeps its exception, and the new
                    // IllegalStateException is only the fallback.
                    IllegalStateException()
                        .let { exception ->
                            result
                                .exceptionOrNull()
                                ?: exception
                        }
                        .let { exceptionOrElse ->
                            Result.failure<TypedEvent<AckData>>(exception = exceptionOrElse)
                        }
                } else {
                    Result.success(value = checkNotNull(value = eventTyped))
                }
            }
    }
}
