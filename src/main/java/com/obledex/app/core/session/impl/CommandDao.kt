/*
 * Storage contract for commands: list all, save one, or delete one by id.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.session.api.Command

internal interface CommandDao {

    suspend fun queryAll(): List<Command>

    suspend fun put(command: Command)

    suspend fun delete(commandId: String)

}
