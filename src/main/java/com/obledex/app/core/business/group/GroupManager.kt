package com.obledex.app.core.business.group

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import java.util.Date

/**
 * Default arguments declared here apply to every implementation, since Kotlin forbids overriding
 * functions from redeclaring them.
 */
interface GroupManager {

    /**
     * Current groups keyed by Group.Key; as a StateFlow it always has a value and collectors see
     * only the latest map.
     */
    val groups: StateFlow<Map<Group.Key, Group>>
    val events: Flow<GroupEvent>

    suspend fun refresh(): List<Group>
    suspend fun listGroups(filter: GroupType? = null): List<Group>
    suspend fun getGroup(groupId: String, groupType: GroupType, fresh: Boolean = false): Group
    suspend fun searchGroups(searchTerm: String, limit: Int = 50): List<Group>
    suspend fun createGroup(name: String, type: GroupType, language: String? = null): Group
    suspend fun deleteGroup(group: Group)
    /**
     * An omitted argument arrives as null, so an implementation can't tell it from an explicit
     * null.
     */
    suspend fun updateGroup(group: Group, name: String? = null, imageURL: String? = null, description: String? = null): Group
    suspend fun updateGroup(group: Group, updateGroupData: Map<String, Any?>): Group
    suspend fun updateGroupFlags(groupKey: Group.Key, flags: Int, operator: GroupFlagOperator): Group
    suspend fun getGroupByJoinToken(joinToken: String): Group
    suspend fun useGroupJoinToken(joinToken: String): Group
    suspend fun deleteGroupJoinToken(groupId: String, groupType: GroupType)
    suspend fun resetGroupJoinToken(groupId: String, groupType: GroupType)
    suspend fun updateGroupAttributes(group: Group, update: Map<String, Any?>): Group
    suspend fun setGroupLanguage(groupId: String, groupType: GroupType, language: String): Group
    suspend fun muteGroup(groupId: String, groupType: GroupType, datetime: Date)
    suspend fun addMembersToGroup(group: Group, members: List<AddMember>): Group
    suspend fun removeMemberFromGroup(group: Group, memberUserId: String): Group
    suspend fun changeMemberRole(groupKey: Group.Key, userId: String, role: MemberRole): Group
}
