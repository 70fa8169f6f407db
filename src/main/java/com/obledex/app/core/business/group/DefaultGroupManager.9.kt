package com.obledex.app.core.business.group

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DefaultGroupManager(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val logger: Logger,
    private val pendingCommands: ConcurrentHashMap<String, Class<*>>
) : GroupManager {

    /**
     * Removes a member from a group.
     *
     * Sends the removal command, waits for the matching member-removed event and applies it to
     * the local group. The command stays registered as pending until the event has been applied.
     * When the group is the actor's own friend group, the member is also removed from the
     * actor's friend request group.
     */
    override suspend fun removeMemberFromGroup(group: Group, memberUserId: String): Group {
        logger.debug { "removeMemberFromGroup: $group $memberUserId" }

        val command = RemoteGroupApi.removeGroupMember(
            group.groupId,
            group.type,
            memberUserId
        )
        val updatedGroup = try {
            // Registered before the command is sent, so the expected event type is on record for
            // this command id for the whole time it is in flight.
            pendingCommands[command.commandId] = RemoteGroupApi.MemberRemovedData::class.java
            // The session call runs on the IO dispatcher rather than the caller's.
            val typedResponse = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.MemberRemovedData::class)
                // Throws ClassCastException if the event carries another data type; the pending
                // entry is still removed.
                TypedEvent(event, event.data as RemoteGroupApi.MemberRemovedData)
            }
            onGroupMemberRemoved(typedResponse.data)
        } finally {
            // Runs on success, failure, cast error or cancellation alike, so no command id is left
            // behind in the shared map.
            pendingCommands.remove(command.commandId)
        }

        // The actor's own friend group carries the actor's user id as its group id
        val user = actorUser(actorManager)
        // Reached only after the remote removal succeeded; if it throws, the friend request group
        // is left unchanged.
        if (group.groupId == user.userId && group.type == GroupType.Friend) {
            // Drop the removed member from the actor's friend request group as well
            val refGroupKey = Group.Key(GroupType.FriendRequest, user.userId)
            updateGroup(refGroupKey) { unverifiedGroup ->
                unverifiedGroup.removeMemberCallback(memberUserId)
            }
        }

        return updatedGroup
    }

    /**
     * Updates the data of an existing group.
     *
     * Sends the update command, waits for the matching group-updated event and applies the
     * returned group locally. The command stays registered as pending until the event has been
     * applied.
     */
    override suspend fun updateGroup(group: Group, updateGroupData: Map<String, Any?>): Group {
        val command = RemoteGroupApi.updateGroup(group, updateGroupData)
        val updatedGroup = try {
            // Same registration and cleanup rule as in removeMemberFromGroup.
            pendingCommands[command.commandId] = RemoteGroupApi.GroupUpdatedData::class.java
            val response = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.GroupUpdatedData::class)
                TypedEvent(event, event.data as RemoteGroupApi.GroupUpdatedData)
            }
            onGroupUpdated(response.data.group)
        } finally {
            pendingCommands.remove(command.commandId)
        }
        return updatedGroup
    }

}
