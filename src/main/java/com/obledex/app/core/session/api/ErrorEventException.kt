/*
 * Wraps an error event and its ErrorData as an unchecked exception whose message joins the error
 * text with any code and references.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.session.api.events.ErrorData

class ErrorEventException(val event: Event, val data: ErrorData, cause: Throwable? = null) : RuntimeException(buildMessage(event, data), cause) {
    companion object {
        /**
         * A null message becomes "<no message>"; code, commandReference and correlationId each add
         * a line only when non-null.
         */
        fun buildMessage(event: Event, data: ErrorData): String {
            return buildString {
                append(data.message ?: "<no message>")
                data.code?.let { append("\ncode: ").append(it) }
                event.commandReference?.let { append("\ncommandReference: ").append(it) }
                event.correlationId?.let { append("\ncorrelationId: ").append(it) }
            }
        }
    }

    /**
     * Optional error code.
     */
    val code: String? = data.code
}
