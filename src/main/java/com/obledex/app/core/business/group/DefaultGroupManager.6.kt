package com.obledex.app.core.business.group

import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.AgingLruCache
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * For example, type Friend with id "abc" gives "Friend:abc".
 */
private fun getKeyAsString(group: Group): String = "${group.type.name}:${group.groupId}"

// Adds the member to the group unless it is already listed.
private fun groupMemberAddedCallback(member: Member): suspend (Group) -> Group? = { group ->
    val members = requireNotNull(group.members)
    if (member !in members) { // fixme is there a smarter check?
        group.copy(
            members = members + member,
        )
    } else {
        group
    }
}

class DefaultGroupManager(
    internal val sessionManager: SessionManager,
    internal val logger: Logger,
    private val groupCache: AgingLruCache<Group.Key, Group>,
) : GroupManager {
    private val _groups: MutableMap<Group.Key, Group> = mutableMapOf()
    private val mutex = Mutex()
    /**
     * With 64 extra slots and DROP_OLDEST, emit never suspends; a slow collector loses the oldest
     * events, and late subscribers see none.
     */
    private val _events = MutableSharedFlow<GroupEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private suspend fun onGroupMemberAdded(m: RemoteGroupApi.MemberAddedData): Group? {
        val tag = "onGroupMemberAdded"
        logger.debug { "$tag: groupId=${m.groupId}, groupType=${m.type}; member=${m.member}" }
        val groupId = m.groupId
        val groupType = m.type
        val key = Group.Key(groupType, groupId)

        // The mutex is held only for the lookup. Fetching and updating run outside it, so other
        // changes can interleave.
        return (mutex.withLock { _groups[key] }
            ?: fetchGroup(key.id, key.type)
                .let { group ->
                    if (group != null) {
                        group
                    } else {
                        logger.warn("$tag: key=$key -> unable to fetch group")
                        // This return leaves onGroupMemberAdded itself, so a group that can't be
                        // fetched gets no update and no event.
                        return null
                    }
                })
            .let { group ->
                updateGroup(key, group, groupMemberAddedCallback(m.member))
            }
            .also {
                // An event is emitted only when updateGroup returns a group.
                if (it != null) {
                    _events.emit(GroupEvent.GroupMemberAdded(it, m.member))
                }
            }
    }
    private fun initializeGroups(
        actor: String,
        groups: List<Group>,
        versionChanged: Boolean
    ) {
        // Personal groups go in first, so a server group with the same key replaces the
        // placeholder.
        _groups.clear()
        addPersonalGroup(actor, GroupType.Friend, _groups)
        addPersonalGroup(actor, GroupType.RecentOpponent, _groups)
        addPersonalGroup(actor, GroupType.Blacklist, _groups)
        addPersonalGroup(actor, GroupType.FriendRequest, _groups)

        logger.debug {
            "initializeGroups: ${groups.joinToString(", ") { getKeyAsString(it) }}"
        }
        groups.forEach { group ->
            val key = Group.Key(group.type, group.groupId)
            _groups[key] = group
        }

        // The snapshot is published only when the version is unchanged and the server sent groups.
        // Otherwise the flow keeps its previous value.
        if (!versionChanged && groups.isNotEmpty()) {
            this.groups.value = _groups.toMap()
        }
    }

    private fun addPersonalGroup(
        uid: String,
        type: GroupType,
        groups: MutableMap<Group.Key, Group>,
    ) {
        val group = Group(
            groupId = uid,
            type = type,
            members = listOf(
                Member(
                    uid = uid,
                    role = MemberRole.Owner
                )
            )
        )

        groups[Group.Key(type, uid)] = group
    }

    val groups = MutableStateFlow<Map<Group.Key, Group>>(mapOf())

    override suspend fun listGroups(filter: GroupType?): List<Group> = mutex.withLock {
        filter?.let { type -> _groups.values.filter { it.type == type } }
            ?: _groups.values.toList()
    }

    override suspend fun getGroup(
        groupId: String,
        groupType: GroupType,
        fresh: Boolean
    ): Group? {
        val key = Group.Key(groupType, groupId)

        if (!fresh) {
            mutex.withLock {
                _groups[key]
            }?.let { return it }
        }

        // Public groups with a "tournament:" id are built locally. They skip groupCache and the
        // remote call and are never stored.
        if (groupType == GroupType.Public && groupId.startsWith("tournament:")) {
            return Group(
                groupId = groupId,
                editToken = null,
                type = groupType
            )
        }

        if (!fresh) {
            groupCache.get(key)?.let { return it }
        }

        val command = RemoteGroupApi.getGroups(
            groups = listOf(RemoteGroupApi.GroupSelectorByGroupId(
                groupId = groupId,
                groupType = groupType
            ))
        )
        return try {
            val event: Event = sessionManager.invoke(command, false, Any::class)
            val data = TypedEvent(event, event.data as Any).data
            (data as? RemoteGroupApi.GroupsData)?.groups?.find {
                it.type == groupType && it.groupId == groupId
            }?.also { group ->
                groupCache.put(key, group)
                updateGroup(key) { group }
            }
        } catch (_: Throwable) {
            null
        }
    }

}
