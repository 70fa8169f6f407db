package com.obledex.app.core.business.group

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import kotlin.reflect.typeOf
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale

class DefaultGroupManager(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val logger: Logger,
    private val dataDao: ObjectBoxDao,
) : GroupManager {
    private val _groups: MutableMap<Group.Key, Group> = mutableMapOf()
    private val mutex = Mutex()
    private val _events = MutableSharedFlow<GroupEvent>()
    override val groups: MutableStateFlow<Map<Group.Key, Group>> = MutableStateFlow(emptyMap())

    /**
     * Returns all groups associated with the actor, loaded from the server.
     */
    private suspend fun groupsForActor(): Collection<Group> {
        val request = RemoteGroupApi.getGroups(
            groupSelectors = listOf(RemoteGroupApi.GroupSelectorForActor()),
            groupMapping = RemoteGroupApi.GroupMapping.Partial,
        )
        val event: Event = sessionManager.invoke(request, false, RemoteGroupApi.GroupsData::class)
        val response: RemoteGroupApi.GroupsData =
            TypedEvent(event, event.data as RemoteGroupApi.GroupsData).data
        val groupsForActors = response.groups
        // Each type's entries are mapped concurrently. awaitAll keeps response order before
        // flattening.
        return coroutineScope {
            groupsForActors.map { groupsForActor ->
                async {
                    // A response entry whose type GroupType does not recognise contributes no
                    // groups rather than failing the whole load.
                    val groupType = GroupType.byType(groupsForActor.type) ?: return@async emptyList<Group>()
                    groupsForActor.groups.mapNotNull {
                        // Groups with an empty id are skipped, so no Group is built with an
                        // unusable key.
                        if (it.groupId.isEmpty()) {
                            null
                        } else {
                            Group(
                                id = it.groupId,
                                type = groupType,
                                name = it.name,
                                description = it.description,
                                members = emptyList(),
                                pictureUrls = it.pictureUrls,
                            )
                        }
                    }
                }
            }
        }.awaitAll().flatten()
    }

    private suspend fun updateFriendRequests(actorUserId: String) {
        // A missing friend group counts as no friends, so no requests are dropped.
        val friends = getGroup(groupId = actorUserId, type = GroupType.Friend)?.members ?: emptyList()
        val key = Group.Key(GroupType.FriendRequest, actorUserId)
        updateGroup(key) { group ->
            // Requests from users who are already friends are dropped
            val friendIds = friends.map { it.userId }.toSet()
            group?.copy(members = group.members.filter { it.userId !in friendIds })
        }
    }

    private suspend fun publicGroupIds(): Set<String> {
        val publicGroupsMeta: List<PublicGroupMeta> =
            dataDao.getAll(PublicGroupIds.values, typeOf<PublicGroupMeta>(), null)
        val languagesByIds = publicGroupsMeta.associate { it.id to it.language }
        // The device's default locale language picks which public group ids apply.
        return PublicGroupIds.publicGroupIds(languagesByIds, Locale.getDefault().language)
    }

    /**
     * Called when a new group has just been created on the server side. Returns the selected
     * instance of the group in the group manager (which could be a different object than group if
     * an instance is already available in the manager).
     */
    private suspend fun onGroupCreated(group: Group): Group {
        // If an instance with this key already exists, that instance is returned instead of the
        // argument.
        return updateGroup(group.key, createIfAbsent = true) { group } ?: group
    }

    /**
     * Called when a group has just been updated.
     */
    private suspend fun onGroupUpdated(group: Group): Group {
        val key = group.key
        val userId = actorManager.actorUser().userId
        return updateGroup(key) {
            // The group keeps its public users only when the actor or the group's owner is in the
            // public set.
            val isPublic = userId in publicGroupIds() || group.ownerId in publicGroupIds()
            if (isPublic) {
                group
            } else {
                group.removingPublicUsers()
            }
        } ?: group
    }

    private suspend fun onGroupDeleted(groupId: String, groupType: GroupType) {
        val key = Group.Key(groupType, groupId)
        // The DAO entry under "TYPE:id" is removed even when the group is not held in memory. The
        // state flow is republished only when the in-memory map actually changed.
        val deleted = mutex.withLock {
            dataDao.remove("${key.type.name}:${key.id}")
            val removed = _groups.remove(key)
            if (removed != null) {
                groups.value = _groups.toMap()
            }
            removed
        } != null
        // No log line or GroupDeleted event is emitted unless a cached group was removed, so
        // listeners never hear of unknown groups. The emit happens after the lock is released.
        if (!deleted) {
            return
        }
        logger.debug { "onGroupDeleted: $key" }
        _events.emit(GroupEvent.GroupDeleted(key.id, key.type))
    }
}
