package com.obledex.app.core.business.group

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultGroupManager(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val logger: Logger,
) : GroupManager {

    // Command id -> expected response data type, for commands still awaiting their reply
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()

    override suspend fun addMembersToGroup(group: Group, members: List<AddMember>): Group {
        val command = RemoteGroupApi.addGroupMembers(group.groupId, group.type, members)
        var updatedGroup: Group
        try {
            pendingCommands[command.commandId] = RemoteGroupApi.MemberAddedData::class.java
            updatedGroup = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.MemberAddedData::class)
                // The cast throws ClassCastException if the reply data is not MemberAddedData.
                TypedEvent(event, event.data as RemoteGroupApi.MemberAddedData)
            }.let { onGroupMemberAdded(it.data) }
        } finally {
            // Runs even when invoke throws or the coroutine is cancelled, so an entry stays in
            // pendingCommands only while its command is in flight.
            pendingCommands.remove(command.commandId)
        }

        // Reached only after the remote add succeeds, and only for the actor's own friend group:
        // the added members are dropped from the actor's FriendRequest group.
        if (group.groupId == actorManager.actorUser().userId && group.type == GroupType.Friend) {
            // Refresh friend request list too
            updateGroup(Group.Key(GroupType.FriendRequest, actorManager.actorUser().userId)) {
                for (member in members) {
                    it.removeMember(member.id)
                }
                it
            }
        }
        return updatedGroup
    }

    override suspend fun changeMemberRole(
        groupKey: Group.Key,
        userId: String,
        role: MemberRole,
    ): Group {
        logger.debug { "changeMemberRole: userId=$userId, role=$role, group=$groupKey" }
        // Public groups never send a command, so no pending entry is registered for them.
        if (groupKey.type == GroupType.Public) {
            // Public groups are updated locally only
            return updateGroup(groupKey, false) {
                it.changeMemberRole(userId, role)
            }
        }
        val command = RemoteGroupApi.changeMemberRole(
            groupKey.id, groupKey.type, userId, role
        )
        var updatedGroup: Group
        try {
            pendingCommands[command.commandId] = RemoteGroupApi.MemberUpdatedData::class.java
            updatedGroup = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.MemberUpdatedData::class)
                TypedEvent(event, event.data as RemoteGroupApi.MemberUpdatedData)
            }.let { onGroupMemberUpdated(it.data) }
        } finally {
            pendingCommands.remove(command.commandId)
        }
        return updatedGroup
    }

}
