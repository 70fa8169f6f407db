package com.obledex.app.core.business.group

import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.AgingLruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultGroupManager(
    private val sessionManager: SessionManager,
    private val dataDao: ObjectBoxDao,
    private val groupCache: AgingLruCache<Group.Key, Group>,
) : GroupManager {

    /**
     * Held across each read-modify-write, keeping _groups, the store and the flow in step.
     */
    private val mutex = Mutex()

    private val _groups = mutableMapOf<Group.Key, Group>()

    override val groups: MutableStateFlow<Map<Group.Key, Group>> = MutableStateFlow(emptyMap())

    override suspend fun deleteGroup(group: Group) {
        val command = RemoteGroupApi.deleteGroup(group.groupId, group.type)
        val event = withContext(Dispatchers.IO) {
            val event = sessionManager.invoke(command, false, RemoteGroupApi.GroupDeletedData::class)
            TypedEvent(event, event.data as RemoteGroupApi.GroupDeletedData)
        }

        val eventData = event.data
        // Uses the ids from the returned event, not the argument.
        onGroupDeleted(eventData.groupId, eventData.type)
    }

    private suspend fun putGroup(
        groups: MutableMap<Group.Key, Group?>,
        key: Group.Key,
        copy: Group
    ) = copy.apply {
        groups[key] = copy
        dataDao.put(getKey(key), copy)
    }

    /**
     * A missing updateDate counts as 0, so on equal times the given group wins.
     */
    private suspend fun updateGroup(
        key: Group.Key,
        group: Group,
        callback: suspend (Group) -> Group?
    ): Group? = mutex.withLock {
        // The loaded group is only used when it is newer than the given one; otherwise the given group is used.
        val treatedGroup = _groups[key]?.takeIf { (it.updateDate?.time ?: 0) > (group.updateDate?.time ?: 0) } ?: group

        // A null from the callback leaves the map, the store and the flow untouched.
        callback(treatedGroup)?.let { updatedGroup ->
            _groups[key] = updatedGroup
            dataDao.put(getKey(key), updatedGroup)
            // Publishes a copy, so collectors never see later changes to _groups.
            groups.value = _groups.toMap()
            updatedGroup
        }
    }

    private suspend fun updateGroup(key: Group.Key, createIfAbsent: Boolean = false, callback: suspend (Group) -> Group?): Group? = mutex.withLock {
        val treatedGroup = _groups[key] ?: if (createIfAbsent) Group(groupId = key.id, type = key.type) else null

        // With no stored group and createIfAbsent false, this returns null without calling the
        // callback.
        callback(treatedGroup ?: return null)?.let { updatedGroup ->
            _groups[key] = updatedGroup
            dataDao.put(getKey(key), updatedGroup)
            // Only this overload also refreshes groupCache.
            groupCache.put(key, updatedGroup)
            groups.value = _groups.toMap()
            updatedGroup
        }
    }
}
