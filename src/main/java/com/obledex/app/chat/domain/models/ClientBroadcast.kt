package com.obledex.app.chat.domain.models

/**
 * A broadcast that another client sent to this one through the session, such as match emojis.
 */
data class ClientBroadcast(
    val sender: String,
    val type: ClientBroadcastType,
    val context: String?,
    val payload: String,
)
