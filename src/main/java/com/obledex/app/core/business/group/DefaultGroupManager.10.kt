package com.obledex.app.core.business.group

import com.obledex.app.core.business.group.RemoteGroupApi.GroupUpdatedData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Each group update sends a command through the session, waits for the reply on the
// IO dispatcher, and passes the updated group on. The command stays registered as
// pending until the update has been handled.
class DefaultGroupManager(
    private val sessionManager: SessionManager,
    private val pendingCommands: ConcurrentHashMap<String, Class<*>>,
) : GroupManager {
    override suspend fun updateGroup(
        group: Group,
        name: String?,
        imageURL: String?,
        description: String?,
    ): Group {
        val changes =
            buildMap<String, Any> {
                // groupId and type are always sent, even when name, imageURL and description are
                // all null.
                put("groupId", group.groupId)
                put("type", group.type.name)
                // Null arguments are left out of the map, so the command carries only the fields
                // being changed.
                name?.let { put("name", it) }
                imageURL?.let { put("imageURL", it) }
                description?.let { put("description", it) }
            }
        val command = RemoteGroupApi.updateGroup(group, changes)
        try {
            // Registered before the command is sent, so the entry already exists while the reply
            // is awaited.
            pendingCommands[command.commandId] = GroupUpdatedData::class.java
            val updated =
                withContext(Dispatchers.IO) {
                    val event = sessionManager.invoke(command, false, GroupUpdatedData::class)
                    // Throws ClassCastException if the reply data is not GroupUpdatedData.
                    TypedEvent(event, event.data as GroupUpdatedData)
                }.data.group
            return onGroupUpdated(updated)
        } finally {
            // Runs on success, failure and cancellation alike, so a command id never stays in
            // pendingCommands after its call ends.
            pendingCommands.remove(command.commandId)
        }
    }

    override suspend fun updateGroupAttributes(
        group: Group,
        update: Map<String, Any>,
    ): Group {
        val command =
            Command(RemoteGroupApi.Command.UpdateGroupAttributes, RemoteGroupApi.UpdateGroupAttributesData(group.groupId, group.type, update))
        try {
            pendingCommands[command.commandId] = GroupUpdatedData::class.java
            val updated =
                withContext(Dispatchers.IO) {
                    val event = sessionManager.invoke(command, false, GroupUpdatedData::class)
                    TypedEvent(event, event.data as GroupUpdatedData)
                }.data.group
            return onGroupUpdated(updated)
        } finally {
            pendingCommands.remove(command.commandId)
        }
    }

}
