/*
 * A mutable record pairing a command's identifier and timestamp with the command's JSON text.
 */
package com.obledex.app.core.session.impl

data class CommandEntity(
    var id: Long = 0,
    var timestamp: Long = 0,
    var commandId: String = "",
    var commandJson: String = ""
)
