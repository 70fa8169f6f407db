package com.obledex.app.core.business.group

import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultGroupManager(
	private val sessionManager: SessionManager,
	private val logger: Logger,
	private val _groups: MutableMap<Group.Key, Group>,
	private val mutex: Mutex,
	private val dataDao: ObjectBoxDao,
): GroupManager {

	private suspend fun removeGroup(key: Group.Key): Boolean {
		return mutex.withLock {
			// The store removal and publish happen only when the key was present, so false means
			// nothing changed.
			val removed = _groups.remove(key)
			if (removed != null) {
				dataDao.remove(getKey(key))
				// Publishes a copy rather than the live map while still holding the lock, so
				// observers never see a state that differs from _groups.
				getGroups().value = _groups.toMap()
				true
			} else {
				false
			}
		}
	}

	private suspend fun fetchGroup(groupId: String, groupType: GroupType): Group? {
		logger.debug { "fetchGroup: groupId=$groupId, groupType=$groupType" }
		val command = RemoteGroupApi.getGroups(listOf(RemoteGroupApi.GroupSelectorByGroupId(groupId = groupId, type = groupType)))
		val response = sessionManager.invoke(command, false, RemoteGroupApi.GroupsData::class)
		// The cast throws if the response data is not GroupsData.
		val event = TypedEvent(response, response.data as RemoteGroupApi.GroupsData)
		val data = event.data
		// Only a group matching both id and type is returned; null when the response lacks it.
		return data.groups.firstOrNull { it.groupId == groupId && it.type == groupType }
	}

	override suspend fun refresh(): List<Group> {
		// Runs before the lock is taken; the returned list is a snapshot read afterwards.
		updateGroups()
		return mutex.withLock {
			_groups.values.toList()
		}
	}

	override suspend fun getGroupByJoinToken(joinToken: String): Group? {
		val command = RemoteGroupApi.getGroupByJoinToken(joinToken = joinToken)
		val response = sessionManager.invoke(command, false, RemoteGroupApi.GroupsData::class)
		val event = TypedEvent(response, response.data as RemoteGroupApi.GroupsData)
		// Null when no group matches the token; any further groups are ignored.
		return event.data.groups.firstOrNull()
	}

	override suspend fun useGroupJoinToken(joinToken: String): Group? {
		val command = RemoteGroupApi.useGroupJoinToken(joinToken = joinToken)
		val response = sessionManager.invoke(command, false, RemoteGroupApi.MemberAddedData::class)
		val event = TypedEvent(response, response.data as RemoteGroupApi.MemberAddedData)
		val data = event.data
		return getGroup(groupId = data.groupId, type = data.type)
	}

	override suspend fun deleteGroupJoinToken(groupId: String, groupType: GroupType) {
		val command = RemoteGroupApi.deleteGroupJoinToken(groupId = groupId, type = groupType)
		val response = sessionManager.invoke(command, false, Any::class)
		// Fails when the response carries no data
		TypedEvent(response, response.data as Any)
	}

	override suspend fun resetGroupJoinToken(groupId: String, groupType: GroupType) {
		val command = RemoteGroupApi.resetGroupJoinToken(groupId = groupId, type = groupType)
		val response = sessionManager.invoke(command, false, Any::class)
		// Fails when the response carries no data
		TypedEvent(response, response.data as Any)
	}

}
