package com.obledex.app.core.session.api

/**
 * The data field is Any?, so readers must cast it to the expected type.
 */
data class Event(
    val name: String,
    val version: String,
    /**
     * This will be present if the event is a response to a command.
     */
    val commandReference: String?,
    val correlationId: String?,
    val data: Any?
)
