package com.obledex.app.core.business.group

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.Application
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Date

class DefaultGroupManager(
    app: Application,
    internal val actorManager: ActorManager,
) : GroupManager {
    internal val logger: Logger = app.logger<GroupManager>()

    private val mutex = Mutex()
    private val _groups = mutableMapOf<Group.Key, Group>()
    /**
     * Emitters suspend only once 16 undelivered events queue behind a slow subscriber.
     */
    private val _events = MutableSharedFlow<GroupEvent>(extraBufferCapacity = 16)
    private val dataDao: ObjectBoxDao = app.dataDao(ExclusionStrategy.NAME_EXCLUSION_IGNORED) {
        DaoDescriptor(
            name = getKeyAsString(it),
            get = { json ->
                val obj = ensureJsonObject(parseJson(json))
                val type = GroupType.parse(obj.getString("type") ?: "")
                val groupId = obj.getString("groupId") ?: ""
                Group.Key(type, groupId) to fromJson<Group>(obj.toString()).asMutableGroup()
            },
            toJson = { fromObject(it).toString() },
        )
    }

    private suspend fun onGroupMemberUpdated(data: RemoteGroupApi.MemberUpdatedData): Group? {
        val groupId = data.groupId
        val type = data.type
        val key = Group.Key(type, groupId)
        val actor = actorUser(actorManager)
        // Another user's friend group: only a downgrade of the actor to a plain member removes it
        if (key.type == GroupType.Friend && key.id != actor.userId) {
            if (data.member.userId != actor.userId) return null
            if (data.member.role != MemberRole.Member) return null
            if (removeGroup(key)) {
                logger.debug { "onMemberUpdated: key=$key, member=${data.member} -> group removed" }
                _events.emit(GroupEvent.GroupDeleted(key.id, key.type))
            }
            return null
        }

        val initialGroup = fetchGroup(key.id, key.type) ?: return null

        // An identical member entry means the update changes nothing, so no merge and no event
        // follow.
        if (initialGroup.members.any { it == data.member }) return null

        logger.debug { "onMemberUpdated: key=$key, member=${data.member}" }

        // When the actor's own friend group gains a plain member, that user's pending request is
        // cleared from the actor's FriendRequest group before the friend group is merged.
        if (key.type == GroupType.Friend && key.id == actor.userId && data.member.role == MemberRole.Member) {
            val friendRequestsKey = Group.Key(GroupType.FriendRequest, actor.userId)
            updateGroup(friendRequestsKey) { group -> group.removeFriendRequest(data.member.userId) }
        }

        val updatedGroup = updateGroup(key, true) { group ->
            val updatedInitial = initialGroup.copy(
                updatedAt = Date(),
            )
            merge(updatedInitial, actor.userId, group)
        } ?: return null

        _events.emit(GroupEvent.GroupMemberUpdated(updatedGroup, data.member))

        return updatedGroup
    }

    private suspend fun onGroupMemberRemoved(data: RemoteGroupApi.MemberRemovedData): Group? {
        val groupId = data.groupId
        val type = data.type
        val key = Group.Key(type, groupId)
        val actor = actorUser(actorManager)
        // The cache, stored data and the groups snapshot change together under the lock; the event
        // is emitted only after the lock is released.
        val (oldGroup, newGroup) = mutex.withLock {
            val initialGroup = _groups[key]
            if (initialGroup == null) return null
            val newMembers = initialGroup.members.filter { it.userId != data.member.userId }
            // No member matched that userId, so the cached group is returned unchanged and no
            // event is emitted.
            if (newMembers.size == initialGroup.members.size) {
                return initialGroup
            }
            logger.debug { "onMemberRemoved: key=$key, member=${data.member}; members.size=${newMembers.size}" }
            // If the actor is no longer among the members, the group is dropped from the store and
            // the cache and reported as deleted rather than as a member removal.
            val newValue = if (newMembers.any { it.userId == actor.userId }) {
                val newGroup = initialGroup.copy(members = newMembers, updatedAt = Date())
                val copy = putGroup(_groups, key, newGroup)
                copy to GroupEvent.GroupMemberRemoved(copy, data.member)
            } else {
                dataDao.remove(getKeyAsString(initialGroup))
                _groups.remove(key)
                initialGroup to GroupEvent.GroupDeleted(initialGroup.groupId, initialGroup.type)
            }
            groups.value = _groups.toMap()
            newValue
        }
        _events.emit(newGroup)

        return oldGroup
    }
}
