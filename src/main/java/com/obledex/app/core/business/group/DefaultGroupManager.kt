/*
 * Keeps the actor's groups in an in-memory map, a versioned persistent store and a published flow
 * of map snapshots, and writes all three under one mutex that stays locked until the stored groups
 * have been loaded. Changes come from commands sent through the session manager, whose replies are
 * applied directly, and from session events, which handleEvent routes to the same on* handlers.
 * While a command runs, its id maps to the expected reply type, so its echo on the event stream is
 * skipped. updateGroups reconciles the store with the server's group lists. Member, deletion and
 * creation changes also emit GroupEvents.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.RemoteGroupApi.GroupCreatedData
import com.obledex.app.core.business.group.RemoteGroupApi.GroupDeletedData
import com.obledex.app.core.business.group.RemoteGroupApi.GroupUpdatedData
import com.obledex.app.core.business.group.RemoteGroupApi.MemberAddedData
import com.obledex.app.core.business.group.RemoteGroupApi.MemberRemovedData
import com.obledex.app.core.business.group.RemoteGroupApi.MemberUpdatedData
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.all
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.api.invoke
import com.obledex.app.core.session.api.onSessionChanged
import com.obledex.app.core.utils.AgingLruCache
import com.obledex.app.core.utils.toMap
import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.typeOf
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Store key for a group key: the type's name, a colon, then the id. keyAsString and the string
 * built in onGroupDeleted use the same format, so an entry written under one form can be removed
 * under the others.
 */
private val Group.Key.key: String
    get() = "${type.name}:$id"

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
    internal val actorManager: ActorManager,
    eloActivity: EloActivity,
    applicationScope: ApplicationScope

): GroupManager {
    private companion object {
        private const val NAMESPACE = "groups"
        /**
         * Passed to dataDao.initialize, whose result tells initializeGroups whether the loaded
         * groups may be published.
         */
        private const val NAMESPACE_VERSION = 2

        /**
         * Store key taken from the group itself. It equals Group.Key.key whenever that key was
         * built from the same type and groupId.
         */
        private val Group.keyAsString: String
            get() = type.name + ":" + groupId
    }
    internal val logger = EloLogger()
    /**
     * Groups currently held, keyed by type and id. Each write is followed by publishing a toMap
     * copy to groups.
     */
    private val _groups = ConcurrentHashMap<Group.Key, Group>()
    // Command id -> expected response data type, for commands still awaiting their reply
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()
    /**
     * Fallback for getGroup when a group is not held. It is filled by getGroup's server lookups
     * and by the key-only updateGroup, and it is bypassed when fresh is requested.
     */
    private val groupCache = AgingLruCache<Group.Key, Group>(50, 1.minutes)
    // Locked until the stored groups have been loaded
    /**
     * _groups is read and written under this mutex, keeping _groups, the store and the flow in
     * step.
     */
    private val mutex = Mutex(true)
    /**
     * Persistent store under the groups namespace. Group entries use type-and-id string keys, and
     * public group metas use ids from PublicGroupIds.
     */
    private val dataDao = ObjectBoxDao(NAMESPACE)
    private val _events = EventChannel<GroupEvent>()
    override val events: Flow<GroupEvent>
        get() = _events.asSharedFlow()
    /**
     * Published snapshots of _groups. Each change assigns a new copy, so collectors never see the
     * live map.
     */
    override val groups = MutableStateFlow<Map<Group.Key, Group>>(emptyMap())

    init {
        logger.debug { "init" }
        // Loading runs in the application scope, so construction returns at once, while any caller
        // of a mutex-guarded method suspends until the unlock below.
        applicationScope.launch {
            // initialize reports whether the stored version differs from NAMESPACE_VERSION. When
            // it does, initializeGroups holds back publishing the loaded groups.
            val versionChanged = dataDao.initialize(NAMESPACE_VERSION)
            initializeGroups(actorManager.actorUser().userId, dataDao.all<Group>(), versionChanged)
            // Released only after _groups is filled, so the session-driven refreshes registered
            // next start from the loaded state.
            mutex.unlock()
            // Runs on each new session: the groups are refreshed whenever the actor or the
            // configuration changes, and then events are listened for.
            sessionManager.onSessionChanged(this) {
                ActorConfigCollector(this@DefaultGroupManager, eloActivity)(this, null)
            }
        }
    }

    /**
     * Collects session events one at a time for as long as the stream runs, so a handler that
     * suspends delays every later event.
     */
    internal suspend fun listenForEvents() {
        sessionManager.events.collect { event ->
            if (event.data is MemberRemovedData) {
                logger.debug { "Received member removed event: $event" }
            }
            handleEvent(event)
        }
    }

    /**
     * Data types not listed in the when below are ignored.
     */
    internal suspend fun handleEvent(event: Event?) {
        // Prevent processing echoed events
        if (pendingCommands[event?.commandReference ?: ""] == event?.data?.javaClass) {
            return
        }

        when (val eventData = event?.data) {
            is MemberAddedData -> onGroupMemberAdded(eventData)
            is MemberUpdatedData -> onGroupMemberUpdated(eventData)
            is MemberRemovedData -> onGroupMemberRemoved(eventData)
            is GroupCreatedData -> onGroupCreated(eventData.group)
            is GroupUpdatedData -> onGroupUpdated(eventData.group)
            is GroupDeletedData -> onGroupDeleted(eventData.groupId, eventData.type)
            else -> {
                // Do nothing
            }
        }
    }

    // Refreshes the groups of the current user from the server and brings the local store in line.
    internal suspend fun updateGroups() {
        val actorUser = actorManager.actorUser()
        // Public group ids picked from the stored language choices. Only these public groups are
        // requested and kept.
        val includedGroupIds: Set<String> = publicGroupIds()

        val updateRemoteGroups = try {
            // The actor's own groups come first, followed by the requested public groups. A
            // failure of either request leaves every local state untouched.
            groupsForActor() + sessionManager.invoke<RemoteGroupApi.GroupsData>(
                RemoteGroupApi.getGroups(
                    includedGroupIds.map {
                        RemoteGroupApi.GroupSelectorByGroupId(groupId = it, groupType = GroupType.Public)
                    }
                )
            ).data.groups
        } catch (e: Throwable) {
            // Cancellation is not logged, but ends the update just like any other failure
            if (e !is CancellationException) {
                logger.error(e) { "unable to update groups" }
            }
            return
        }

        // The comparison base is the store, not _groups, so groups held only in memory never
        // become part of removedGroups.
        val oldGroups = dataDao.run { all<Group>() }.toMap { it.key }
        // skipLobby is true only when the actor is neither TeamMember nor Mentor and the
        // experience priority (0 when unknown) is below Default's priority.
        val skipLobby = !(actorUser.role in listOf(UserRole.TeamMember, UserRole.Mentor) ||
                (actorUser.experienceLevel?.priority ?: 0) >= UserExperienceLevel.Default.priority)
        // Non-public groups always pass. A public group passes only when its id was requested and
        // it has a non-blank name.
        val updateGroups = updateRemoteGroups.filter {
            it.type != GroupType.Public || (it.groupId in includedGroupIds && !it.name.isNullOrBlank())
        }.filter {
            // Example: a mentor keeps both Lobby and Newbie groups, a regular user at or above
            // Default experience keeps Lobby only, and a regular user below it keeps Newbie only.
            when (it.publicGroupType) {
                PublicGroupType.Lobby -> !skipLobby
                PublicGroupType.Newbie -> skipLobby || actorUser.role == UserRole.Mentor || actorUser.role == UserRole.TeamMember
                else -> true
            }
        }

        logger.debug { "updateGroups(BE): " + updateGroups.joinToString { it.keyAsString } }

        // Stored groups missing from the filtered server list are removed, except groups of type
        // FriendRequest.
        val removedGroups = oldGroups.filter {
            it.key.type != GroupType.FriendRequest && it.key !in updateGroups.map(Group::key)
        }
        // Only groups that are new or differ from their stored copy by equals are written, and
        // each is merged with its stored copy first.
        val addedGroups = updateGroups.filter {
            it != oldGroups[it.key]
        }.map {
            it.merge(actorUser.userId, oldGroups[it.key])
        }
        logger.debug { "removing groups: " + removedGroups.values.joinToString { it.keyAsString } }
        logger.debug { "added / updated groups: " + addedGroups.joinToString { it.keyAsString } }

        // Nothing needs writing, but the friend request group is still pruned against the current
        // friend list.
        if (removedGroups.isEmpty() && addedGroups.isEmpty()) {
            updateFriendRequests(actorUser.userId)

            return
        }

        // Store, map and published snapshot change in one locked step, with removals before
        // additions.
        mutex.withLock {
            dataDao.run {
                removeAll(removedGroups.values.map { it.keyAsString })
                putAll(addedGroups.associateBy { it.keyAsString })
            }

            removedGroups.forEach {
                _groups.remove(it.key)
            }

            addedGroups.forEach {
                _groups[it.key] = it
            }

            groups.value = _groups.toMap()
        }

        // Runs after the lock is released, because updateFriendRequests takes the mutex itself
        // through getGroup and updateGroup, and a kotlinx Mutex is not reentrant.
        updateFriendRequests(actorUser.userId)
    }

    /**
     * Returns all groups associated with the actor, loaded from the server.
     */
    private suspend fun groupsForActor(): Collection<Group> {
        val request = RemoteGroupApi.getGroups(
            selectors = listOf(RemoteGroupApi.GroupSelectorForActor()),
            mapping = RemoteGroupApi.GroupMapping.Partial,
        )
        // A reply whose data is not GroupsData fails the cast below. The exception reaches
        // updateGroups, which ends the update.
        val event: Event = sessionManager.invoke(request, false, RemoteGroupApi.GroupsData::class)
        val response: RemoteGroupApi.GroupsData =
            TypedEvent(event, event.data as RemoteGroupApi.GroupsData).data
        // Groups whose type GroupType does not recognise, and groups with an empty id, are
        // skipped, so no Group is built with an unusable key.
        val groupsForActors = response.groups.filter { it.type !is GroupType.Unknown && it.groupId.isNotEmpty() }
        // The partial groups are fetched in full in concurrent batches. awaitAll keeps response
        // order before flattening.
        return coroutineScope {
            GroupsForActorChunks(groupsForActors, this@DefaultGroupManager)(this)
        }.awaitAll().flatten()
    }

    private suspend fun updateFriendRequests(actorUserId: String) {
        // The friend list comes from getGroup, which prefers the held friend group.
        val friends = getGroup(groupId = actorUserId, groupType = GroupType.Friend)?.members ?: emptyList()
        val key = Group.Key(GroupType.FriendRequest, actorUserId)
        // Does nothing when no friend request group is held, since createIfAbsent is false here.
        updateGroup(key) { group ->
            // Requests from users who are already friends are dropped
            val friendIds = friends.map { it.userId }.toSet()
            group.copy(members = group.members.filter { it.userId !in friendIds })
        }
    }

    private suspend fun publicGroupIds(): Set<String> {
        // getAll loads whatever metas are stored under PublicGroupIds.values. setGroupLanguage is
        // the method that writes them.
        val publicGroupsMeta: List<PublicGroupMeta> =
            dataDao.getAll(PublicGroupIds.values, typeOf<PublicGroupMeta>(), null)
        // Metas without a language are left out, so those ids take the default language.
        val languagesByIds = publicGroupsMeta.mapNotNull { meta -> meta.language?.let { meta.id to it } }.toMap()
        return PublicGroupIds.publicGroupIds(languagesByIds, Locale.getDefault().language)
    }

    /**
     * Called when a new group has just been created on the server side. Returns the selected
     * instance of the group in the group manager (which could be a different object than group if
     * an instance is already available in the manager).
     */
    private suspend fun onGroupCreated(group: Group): Group {
        // The held group wins over the incoming one. The empty group built by createIfAbsent is
        // never used, because the callback ignores its argument. The result is stored, cached and
        // published.
        return updateGroup(group.key, createIfAbsent = true) { _groups[group.key] ?: group } ?: group
    }

    /**
     * Called when a group has just been updated.
     */
    private suspend fun onGroupUpdated(group: Group): Group {
        val key = group.key
        val userId = actorManager.actorUser().userId
        // When no group is held under the key, updateGroup returns null, and the reply's group is
        // returned without being stored.
        return updateGroup(key) {
            // A group equal to the held one leaves it unchanged; otherwise the update is merged
            // with it.
            onGroupUpdated(it, group, userId) ?: it
        } ?: group
    }

    private suspend fun onGroupDeleted(groupId: String, groupType: GroupType) {
        val key = Group.Key(groupType, groupId)
        // The store entry is removed even when nothing was held. The flow is republished only when
        // the map changed.
        val deleted = mutex.withLock {
            dataDao.remove("${key.type.name}:${key.id}")
            val removed = _groups.remove(key)
            if (removed != null) {
                groups.value = _groups.toMap()
            }
            removed
        } != null
        // A deletion for a group that was not held emits no event, so a repeated deletion of the
        // same key stays quiet.
        if (!deleted) {
            return
        }
        logger.debug { "onGroupDeleted: $key" }
        _events.emit(GroupEvent.GroupDeleted(key.id, key.type))
    }

    /**
     * Returns the merged group, or null whenever the change is not applied locally.
     */
    private suspend fun onGroupMemberUpdated(data: RemoteGroupApi.MemberUpdatedData): Group? {
        val groupId = data.groupId
        val type = data.type
        val key = Group.Key(type, groupId)
        val actor = actorManager.actorUser()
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

        // A server lookup whose exceptions are not caught here and reach the caller. A group the
        // server no longer returns ends handling with null.
        val initialGroup = fetchGroup(key.id, key.type) ?: return null

        // An identical member entry in the held group means the update changes nothing, so no
        // merge and no event follow.
        if (mutex.withLock { _groups[key] }?.members?.any { it == data.member } == true) return null

        logger.debug { "onMemberUpdated: key=$key, member=${data.member}" }

        // When the actor's own friend list now lists a user as a plain member, that user is
        // dropped from the friend request group.
        if (key.type == GroupType.Friend && key.id == actor.userId && data.member.role == MemberRole.Member) {
            val friendRequestsKey = Group.Key(GroupType.FriendRequest, actor.userId)
            updateGroup(friendRequestsKey) { group -> group.removeMemberFromGroup(data.member.userId) }
        }

        // createIfAbsent lets the fetched group be stored even when none was held. The fetched
        // copy, stamped with the local time, is merged with the held one according to its type.
        val updatedGroup = updateGroup(key, true) { group ->
            val updatedInitial = initialGroup.copy(
                updateDate = Date(),
            )
            updatedInitial.merge(actor.userId, group)
        } ?: return null

        // The event carries the merged group together with the member as reported, not as stored.
        _events.emit(GroupEvent.GroupMemberUpdated(updatedGroup, data.member))

        return updatedGroup
    }

    private suspend fun onGroupMemberRemoved(data: RemoteGroupApi.MemberRemovedData): Group? {
        val groupId = data.groupId
        val type = data.type
        val key = Group.Key(type, groupId)
        val actor = actorManager.actorUser()
        // The returns inside withLock leave the whole method and still release the mutex. oldGroup
        // receives the updated group when the actor remains a member and the removed group
        // otherwise. newGroup receives the event.
        val (oldGroup, newGroup) = mutex.withLock {
            val initialGroup = _groups[key]
            // A group that is not held gives null and no event.
            if (initialGroup == null) return null
            val newMembers = initialGroup.members.filter { it.userId != data.member.userId }
            // The member was not listed, so the held group is returned unchanged and no event is
            // sent.
            if (newMembers.size == initialGroup.members.size) {
                return initialGroup
            }
            logger.debug { "onMemberRemoved: key=$key, member=${data.member}; members.size=${newMembers.size}" }
            // Example: removing user b from [actor, b] keeps the group as [actor]. Removing the
            // actor from [actor, b] deletes the whole group locally and emits GroupDeleted.
            val newValue = if (newMembers.any { it.userId == actor.userId }) {
                val newGroup = initialGroup.copy(members = newMembers, updateDate = Date())
                // putGroup writes the map and the store but not groupCache. The snapshot is
                // published below.
                val copy = putGroup(_groups, key, newGroup)
                copy to GroupEvent.GroupMemberRemoved(copy, data.member)
            } else {
                dataDao.remove(initialGroup.keyAsString)
                _groups.remove(key)
                initialGroup to GroupEvent.GroupDeleted(initialGroup.groupId, initialGroup.type)
            }
            groups.value = _groups.toMap()
            newValue
        }
        _events.emit(newGroup)

        // removeMemberFromGroup falls back to its own group argument only when this returns null.
        return oldGroup
    }

    private suspend fun onGroupMemberAdded(m: RemoteGroupApi.MemberAddedData): Group? {
        val tag = "onGroupMemberAdded"
        logger.debug { "$tag: groupId=${m.groupId}, groupType=${m.type}; member=${m.member}" }
        val groupId = m.groupId
        val groupType = m.type
        val key = Group.Key(groupType, groupId)

        // The held group is preferred, and only a missing one is fetched. Fetch errors reach the
        // caller.
        return (mutex.withLock { _groups[key] }
            ?: fetchGroup(key.id, key.type)
                .let { group ->
                    if (group != null) {
                        group
                    } else {
                        logger.warn("$tag: key=$key -> unable to fetch group")
                        return null
                    }
                })
            .let { group ->
                updateGroup(key, group, groupMemberAddedCallback(m.member))
            }
            .also {
                // The callback never returns null, so the event is sent whenever a group was
                // found, even when the member was already listed.
                if (it != null) {
                    _events.emit(GroupEvent.GroupMemberAdded(it, m.member))
                }
            }
    }

    /**
     * Runs once at start-up, before the mutex is first released, so it writes _groups without
     * taking the lock.
     */
    private fun initializeGroups(
        actor: String,
        groups: List<Group>,
        versionChanged: Boolean
    ) {
        _groups.clear()
        // Default personal groups owned by the actor. A stored group with the same key replaces
        // its default entry below.
        addPersonalGroup(actor, GroupType.Friend, _groups)
        addPersonalGroup(actor, GroupType.RecentOpponent, _groups)
        addPersonalGroup(actor, GroupType.Blacklist, _groups)
        addPersonalGroup(actor, GroupType.FriendRequest, _groups)

        logger.debug {
            "initializeGroups: ${groups.joinToString(", ") { it.keyAsString }}"
        }
        groups.forEach { group ->
            val key = Group.Key(group.type, group.groupId)
            _groups[key] = group
        }

        // Example: after a version change, or with an empty store, groups keeps its initial empty
        // map until a later change publishes _groups, personal groups included.
        if (!versionChanged && groups.isNotEmpty()) {
            this.groups.value = _groups.toMap()
        }
    }

    /**
     * Builds a group whose id is the user's id and whose only member is that user as owner, then
     * puts it under the matching key.
     */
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
                    userId = uid,
                    role = MemberRole.Owner
                )
            )
        )

        groups[Group.Key(type, uid)] = group
    }

    /**
     * A null filter returns every held group. The result is a copy taken under the lock.
     */
    override suspend fun listGroups(filter: GroupType?): List<Group> = mutex.withLock {
        filter?.let { type -> _groups.values.filter { it.type == type } }
            ?: _groups.values.toList()
    }

    /**
     * Lookup order: the held group unless fresh, then tournament public ids, then groupCache
     * unless fresh, then the server.
     */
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

        // A public id with the tournament: prefix yields a bare group with only id and type, even
        // when fresh. That group is neither cached nor stored.
        if (groupType == GroupType.Public && groupId.startsWith("tournament:")) {
            return Group(
                groupId = groupId,
                type = groupType
            )
        }

        if (!fresh) {
            groupCache.get(key)?.let { return it }
        }

        val command = RemoteGroupApi.getGroups(
            selectors = listOf(RemoteGroupApi.GroupSelectorByGroupId(
                groupId = groupId,
                groupType = groupType
            ))
        )
        return try {
            // Data of any type is accepted. Anything that is not GroupsData, or a reply without
            // the exact type and id, gives null.
            val event: Event = sessionManager.invoke(command, false, Any::class)
            val data = TypedEvent(event, event.data as Any).data
            (data as? RemoteGroupApi.GroupsData)?.groups?.find {
                it.type == groupType && it.groupId == groupId
            }?.also { group ->
                groupCache.put(key, group)
                // Replaces the held copy only when one exists. A group fetched for a key that is
                // not held stays in groupCache only.
                updateGroup(key) { group }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so that it keeps propagating. Any other failure is logged
            // and gives null.
            if (e is CancellationException) throw e
            logger.error(e) { "unable to get group" }
            null
        }
    }

    //region Business logic
    override suspend fun searchGroups(
        searchTerm: String,
        limit: Int,
    ): List<Group> =
        mutex.withLock {
            // Case-insensitive substring match on the name, so unnamed groups never match. limit
            // takes the first matches in map order and must not be negative, since take rejects
            // negative counts.
            _groups.values.filter { group ->
                group.name?.contains(other = searchTerm, ignoreCase = true) == true
            }.map { group -> group }.take(limit)
        }

    override suspend fun createGroup(
        name: String,
        type: GroupType,
        language: String?,
    ): Group {
        val command = RemoteGroupApi.createGroup(
            name = name,
            type = type,
            language = language,
        )

        // While this waits, handleEvent skips the reply's echo, so the created group is applied
        // only through onGroupCreated here.
        return invokeCommand<RemoteGroupApi.GroupCreatedData, Group>(command = command) { event ->
            val group = onGroupCreated(group = event.data.group)

            // Emit a group created event
            _events.tryEmit(GroupEvent.GroupCreated(groupKey = group.key))

            group
        }
    }
    //endregion

    // Registers the command as pending, sends it on the IO dispatcher, waits for
    // its event and hands the typed event to [block]. The command is always
    // removed from the pending map afterwards.
    private suspend inline fun <reified T : Any, R> invokeCommand(
        command: Command,
        persist: Boolean = false,
        block: (TypedEvent<T>) -> R,
    ): R {
        try {
            // Registered before the command is sent, so an echo that arrives before the reply has
            // been handled is already recognised.
            pendingCommands[command.commandId] = T::class.java

            val event = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, persist, T::class)
                // A reply whose data is not T throws ClassCastException here, and the exception
                // reaches the caller.
                TypedEvent(event, event.data as T)
            }

            return block(event)
        } finally {
            pendingCommands.remove(command.commandId)
        }
    }

    /**
     * Only the member carried by the reply is added locally. When no group can be found, the group
     * passed in is returned unchanged.
     */
    override suspend fun addMembersToGroup(group: Group, members: List<AddMember>): Group {
        val command = RemoteGroupApi.addGroupMembers(group.groupId, group.type, members)
        var updatedGroup: Group
        try {
            pendingCommands[command.commandId] = RemoteGroupApi.MemberAddedData::class.java
            updatedGroup = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.MemberAddedData::class)
                TypedEvent(event, event.data as RemoteGroupApi.MemberAddedData)
            }.let { onGroupMemberAdded(it.data) } ?: group
        } finally {
            pendingCommands.remove(command.commandId)
        }

        // Runs after the pending entry is cleared. Each added user is also dropped from the
        // actor's friend request group.
        if (group.groupId == actorManager.actorUser().userId && group.type == GroupType.Friend) {
            // Refresh friend request list too
            updateGroup(Group.Key(GroupType.FriendRequest, actorManager.actorUser().userId)) {
                var requests = it
                for (member in members) {
                    requests = requests.removeMemberFromGroup(member.userId)
                }
                requests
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
        // Public groups change only locally and no command is sent. When no group is held, the
        // result comes from getGroup, and requireNotNull throws IllegalArgumentException if that
        // finds nothing.
        if (groupKey.type == GroupType.Public) {
            // Public groups are updated locally only
            return updateGroup(groupKey, false) {
                ChangeMemberRoleTransform(userId, role, this)(it)
            } ?: requireNotNull(getGroup(groupKey.id, groupKey.type))
        }
        val command = RemoteGroupApi.changeMemberRole(
            groupKey.id, groupKey.type, userId, role
        )
        var updatedGroup: Group
        try {
            pendingCommands[command.commandId] = RemoteGroupApi.MemberUpdatedData::class.java
            // onGroupMemberUpdated returns null for another user's friend group, for an unchanged
            // member or for a group the server no longer returns. getGroup then supplies the
            // result.
            updatedGroup = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.MemberUpdatedData::class)
                TypedEvent(event, event.data as RemoteGroupApi.MemberUpdatedData)
            }.let { onGroupMemberUpdated(it.data) } ?: requireNotNull(getGroup(groupKey.id, groupKey.type))
        } finally {
            pendingCommands.remove(command.commandId)
        }
        return updatedGroup
    }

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
            pendingCommands[command.commandId] = RemoteGroupApi.MemberRemovedData::class.java
            val typedResponse = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.MemberRemovedData::class)
                TypedEvent(event, event.data as RemoteGroupApi.MemberRemovedData)
            }
            // onGroupMemberRemoved gives null only when the group is not held. In that case the
            // group passed in is returned as is.
            onGroupMemberRemoved(typedResponse.data) ?: group
        } finally {
            pendingCommands.remove(command.commandId)
        }

        // The actor's own friend group carries the actor's user id as its group id
        val user = actorManager.actorUser()
        if (group.groupId == user.userId && group.type == GroupType.Friend) {
            // Drop the removed member from the actor's friend request group as well
            val refGroupKey = Group.Key(GroupType.FriendRequest, user.userId)
            updateGroup(refGroupKey) { unverifiedGroup ->
                unverifiedGroup.removeMemberFromGroup(memberUserId)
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
            pendingCommands[command.commandId] = RemoteGroupApi.GroupUpdatedData::class.java
            val response = withContext(Dispatchers.IO) {
                val event = sessionManager.invoke(command, false, RemoteGroupApi.GroupUpdatedData::class)
                TypedEvent(event, event.data as RemoteGroupApi.GroupUpdatedData)
            }
            // onGroupUpdated merges the reply with the held group, or returns the reply's group
            // unstored when none is held.
            onGroupUpdated(response.data.group)
        } finally {
            pendingCommands.remove(command.commandId)
        }
        return updatedGroup
    }

    // Each group update sends a command through the session, waits for the reply on the
    // IO dispatcher, and passes the updated group on. The command stays registered as
    // pending until the update has been handled.
    override suspend fun updateGroup(
        group: Group,
        name: String?,
        imageURL: String?,
        description: String?,
    ): Group {
        // groupId and type are always sent, and null arguments are left out. For example, name "A"
        // with imageURL and description null sends only groupId, type and name.
        val changes =
            buildMap<String, Any> {
                put("groupId", group.groupId)
                put("type", group.type.name)
                name?.let { put("name", it) }
                imageURL?.let { put("imageURL", it) }
                description?.let { put("description", it) }
            }
        val command = RemoteGroupApi.updateGroup(group, changes)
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

    override suspend fun updateGroupAttributes(
        group: Group,
        update: Map<String, Any?>,
    ): Group {
        // Unlike the overload above, the update map may carry null values, and the command is
        // built directly. Its reply is handled as a group update.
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

    /**
     * No pending entry is registered, so the deletion event from the session is handled as well.
     * Whichever of the reply and the event is handled second finds nothing held and emits nothing.
     */
    override suspend fun deleteGroup(group: Group) {
        val command = RemoteGroupApi.deleteGroup(group.groupId, group.type)
        val event = withContext(Dispatchers.IO) {
            val event = sessionManager.invoke(command, false, RemoteGroupApi.GroupDeletedData::class)
            TypedEvent(event, event.data as RemoteGroupApi.GroupDeletedData)
        }

        val eventData = event.data
        onGroupDeleted(eventData.groupId, eventData.type)
    }

    /**
     * Writes the map and the store only. The caller holds the mutex and publishes the snapshot,
     * and groupCache is left as it was.
     */
    private suspend fun putGroup(
        groups: MutableMap<Group.Key, Group>,
        key: Group.Key,
        copy: Group
    ) = copy.apply {
        groups[key] = copy
        dataDao.put(key.key, copy)
    }

    /**
     * When the callback returns null, nothing is written and null is returned. Unlike the key-only
     * overload, this one does not update groupCache.
     */
    private suspend fun updateGroup(
        key: Group.Key,
        group: Group,
        callback: suspend (Group) -> Group?
    ): Group? = mutex.withLock {
        // The loaded group is only used when it is newer than the given one; otherwise the given group is used.
        val treatedGroup = _groups[key]?.takeIf { (it.updateDate?.time ?: 0) > (group.updateDate?.time ?: 0) } ?: group

        // Example: a held updateDate of 2000 ms against a given 1000 ms keeps the held group.
        // Equal times, or a held group without a date, pick the given one.
        callback(treatedGroup)?.let { updatedGroup ->
            _groups[key] = updatedGroup
            dataDao.put(key.key, updatedGroup)
            groups.value = _groups.toMap()
            updatedGroup
        }
    }

    /**
     * With nothing held and createIfAbsent false, this returns null without calling the callback.
     * With createIfAbsent true, the callback gets a bare group carrying only id and type. The
     * return inside withLock leaves the method and releases the mutex.
     */
    private suspend fun updateGroup(key: Group.Key, createIfAbsent: Boolean = false, callback: suspend (Group) -> Group?): Group? = mutex.withLock {
        val treatedGroup = _groups[key] ?: if (createIfAbsent) Group(groupId = key.id, type = key.type) else null

        callback(treatedGroup ?: return null)?.let { updatedGroup ->
            _groups[key] = updatedGroup
            dataDao.put(key.key, updatedGroup)
            groupCache.put(key, updatedGroup)
            groups.value = _groups.toMap()
            updatedGroup
        }
    }

    /**
     * Reports whether a group was held. The store and the flow are touched only in that case.
     */
    private suspend fun removeGroup(key: Group.Key): Boolean {
        return mutex.withLock {
            val removed = _groups.remove(key)
            if (removed != null) {
                dataDao.remove(key.key)
                groups.value = _groups.toMap()
                true
            } else {
                false
            }
        }
    }

    /**
     * Exceptions from the session call, and a reply of another type, are not caught and reach the
     * caller. A reply without a matching id and type gives null.
     */
    private suspend fun fetchGroup(groupId: String, groupType: GroupType): Group? {
        logger.debug { "fetchGroup: groupId=$groupId, groupType=$groupType" }
        val command = RemoteGroupApi.getGroups(listOf(RemoteGroupApi.GroupSelectorByGroupId(groupId = groupId, groupType = groupType)))
        val response = sessionManager.invoke(command, false, RemoteGroupApi.GroupsData::class)
        val event = TypedEvent(response, response.data as RemoteGroupApi.GroupsData)
        val data = event.data
        return data.groups.firstOrNull { it.groupId == groupId && it.type == groupType }
    }

    /**
     * updateGroups swallows its own failures, so this still returns the held groups when the
     * refresh failed.
     */
    override suspend fun refresh(): List<Group> {
        updateGroups()
        return mutex.withLock {
            _groups.values.toList()
        }
    }

    override suspend fun getGroupByJoinToken(joinToken: String): Group? {
        val command = RemoteGroupApi.getGroupByJoinToken(joinToken = joinToken)
        val response = sessionManager.invoke(command, false, RemoteGroupApi.GroupsData::class)
        val event = TypedEvent(response, response.data as RemoteGroupApi.GroupsData)
        // Returns the first group in the reply, or null when the reply lists none.
        return event.data.groups.firstOrNull()
    }

    override suspend fun useGroupJoinToken(joinToken: String): Group? {
        val command = RemoteGroupApi.useGroupJoinToken(joinToken = joinToken)
        val response = sessionManager.invoke(command, false, RemoteGroupApi.MemberAddedData::class)
        val event = TypedEvent(response, response.data as RemoteGroupApi.MemberAddedData)
        val data = event.data
        // The reply is used only for its group id and type. The group itself comes from getGroup,
        // and the join is not applied locally here.
        return getGroup(groupId = data.groupId, groupType = data.type)
    }

    override suspend fun deleteGroupJoinToken(groupId: String, groupType: GroupType) {
        val command = RemoteGroupApi.deleteGroupJoinToken(groupId = groupId, groupType = groupType)
        val response = sessionManager.invoke(command, false, Any::class)
        // Fails when the response carries no data
        TypedEvent(response, response.data as Any)
    }

    override suspend fun resetGroupJoinToken(groupId: String, groupType: GroupType) {
        val command = RemoteGroupApi.resetGroupJoinToken(groupId = groupId, groupType = groupType)
        val response = sessionManager.invoke(command, false, Any::class)
        // Fails when the response carries no data
        TypedEvent(response, response.data as Any)
    }

    override suspend fun muteGroup(groupId: String, groupType: GroupType, datetime: Date?) {
        val key = Group.Key(groupType, groupId)
        val userId = actorManager.actorUser().userId

        // Non-public groups are muted on the server first, so a failure there leaves local state
        // untouched. Public groups are muted only locally.
        if (groupType != GroupType.Public) {
            sessionManager
                .invoke<Any>(
                    RemoteGroupApi.updateGroupMemberAttributes(
                        groupId,
                        groupType,
                        mapOf("muteTillDate" to datetime),
                    ),
                )
        }

        // The actor's member gets muteTillDate, with attributes created when absent, and a null
        // datetime stores null. A group without the actor is stored unchanged, and a group that is
        // not held is skipped.
        updateGroup(key, callback = { group ->
            group.member(userId)
                ?.let { group.updateMember(it.copy(attributes = (it.attributes ?: MemberAttributes()).copy(muteTillDate = datetime))) }
                ?: group
        })
    }

    /**
     * requireNotNull throws IllegalArgumentException when no group is held under groupKey.
     */
    override suspend fun updateGroupFlags(
        groupKey: Group.Key,
        flags: Int,
        operator: GroupFlagOperator,
    ): Group =
        requireNotNull(
            updateGroup(
                groupKey,
                callback = { it.copy(flags = operator.invoke(it.flags, flags)) },
            ),
        )

    override suspend fun setGroupLanguage(groupId: String, groupType: GroupType, language: String?): Group =
        if (groupType != GroupType.Public) {
            // Non-public groups must be present in the published snapshot, or requireNotNull
            // throws.
            val group =
                requireNotNull(groups.value[Group.Key(groupType, groupId)])

            updateGroup(group, mapOf("language" to language))
        } else {
            // For public groups, the language choice is kept locally. The meta is stored under the
            // public group id, the lists are refreshed so publicGroupIds picks up the choice, and
            // the group for that language is returned. A null language means the device language.
            val id = PublicGroupIds.idOf(groupId)
            dataDao.put(id, PublicGroupMeta(id, language))
            updateGroups()
            requireNotNull(
                getGroup(
                    PublicGroupIds.keyOf(
                        id,
                        language ?: Locale.getDefault().language,
                    ),
                ),
            )
        }

    /**
     * Merges an incoming group with its stored or held copy. Beta and Private groups keep the
     * local flags, Public groups keep the local flags and the actor's membership, and other types
     * pass through unchanged.
     */
    internal fun Group.merge(
        actorUserId: String,
        current: Group?,
    ): Group =
        when (type) {
            GroupType.Beta, GroupType.Private -> mergePrivate(current)
            GroupType.Public -> mergePublic(actorUserId, current)
            else -> this
        }

    /**
     * When the held copy lists the actor, the incoming members are replaced by just that actor
     * entry. Without the actor, only the flags carry over. Without any copy, flags start at 1.
     */
    private fun Group.mergePublic(
        actorUserId: String,
        current: Group?,
    ): Group =
        current
            ?.let {
                current.member(actorUserId)?.let {
                    logger.debug { "merging actor member of group ${this@mergePublic.keyAsString}" }
                    copy(
                        members = listOf(it),
                        flags = current.flags,
                    )
                } ?: copy(flags = current.flags)
            } ?: copy(flags = 1)

    private fun Group.mergePrivate(
        current: Group?,
    ): Group =
        current
            ?.let {
                // The incoming flags are discarded in favour of the held ones.
                copy(
                    // a changed description clears flag bit 2
                    flags = if (description != current.description) {
                        GroupFlagOperator.Clear.invoke(it.flags, 2)
                    } else {
                        it.flags
                    },
                )
            } ?: this

    /**
     * Replaces every entry with the member's user id by the given member, appended last: updating
     * b in [a, b, c] gives [a, c, b].
     */
    internal fun Group.updateMember(member: Member): Group {
        val groupUserId = member.userId

        return copy(
            members = (members.filter { it.userId != groupUserId }) + member,
        )
    }

    /**
     * Language choice for one public group. It is stored by setGroupLanguage and read back by
     * publicGroupIds, and a null language falls back to the device language.
     */
    @JsonClass(generateAdapter = true)
    data class PublicGroupMeta(
        val id: String,
        val language: String?,
    )

    /**
     * Holds one timestamp as a Long. Reading it from JSON requires the value to be present and
     * non-null.
     */
    @JsonClass(generateAdapter = true)
    data class FriendRequest(
        val timestamp: Long,
    )
}
