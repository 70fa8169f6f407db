/*
 * Defines the group service: a StateFlow of known groups keyed by Group.Key, a flow of group
 * events, and suspend operations for queries, edits, membership and join tokens. The extension
 * functions build friend, blacklist and recent-opponent queries on top of listGroups. They treat
 * the group of a type whose groupId equals a user id as that user's own list. Each helper calls
 * listGroups again, so it sees whatever that call returns at that moment.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.business.user.UserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import java.util.Date
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

interface GroupManager {

    val groups: StateFlow<Map<Group.Key, Group>>
    val events: Flow<GroupEvent>

    suspend fun refresh(): List<Group>
    suspend fun listGroups(filter: GroupType? = null): List<Group>
    suspend fun getGroup(groupId: String, groupType: GroupType, fresh: Boolean = false): Group?
    suspend fun searchGroups(searchTerm: String, limit: Int = 50): List<Group>
    suspend fun createGroup(name: String, type: GroupType, language: String? = null): Group
    suspend fun deleteGroup(group: Group)
    suspend fun updateGroup(group: Group, name: String? = null, imageURL: String? = null, description: String? = null): Group
    suspend fun updateGroup(group: Group, updateGroupData: Map<String, Any?>): Group
    suspend fun updateGroupFlags(groupKey: Group.Key, flags: Int, operator: GroupFlagOperator): Group
    suspend fun getGroupByJoinToken(joinToken: String): Group?
    suspend fun useGroupJoinToken(joinToken: String): Group?
    suspend fun deleteGroupJoinToken(groupId: String, groupType: GroupType)
    suspend fun resetGroupJoinToken(groupId: String, groupType: GroupType)
    suspend fun updateGroupAttributes(group: Group, update: Map<String, Any?>): Group
    suspend fun setGroupLanguage(groupId: String, groupType: GroupType, language: String?): Group
    suspend fun muteGroup(groupId: String, groupType: GroupType, datetime: Date?)
    suspend fun addMembersToGroup(group: Group, members: List<AddMember>): Group
    suspend fun removeMemberFromGroup(group: Group, memberUserId: String): Group
    suspend fun changeMemberRole(groupKey: Group.Key, userId: String, role: MemberRole): Group
}

/**
 * A StateFlow always holds a value, so first() returns the current map without waiting for a new
 * emission.
 */
suspend fun GroupManager.groups(): Map<Group.Key, Group> {
    return groups.filterNotNull().first()
}

suspend fun GroupManager.addMemberToGroup(group: Group, userId: UserId, role: MemberRole): Group {
    return addMembersToGroup(group, listOf(AddMember(userId, role)))
}

suspend fun GroupManager.getGroup(groupKey: Group.Key): Group? {
    return getGroup(groupKey.id, groupKey.type)
}

/**
 * Each side is looked up as the other's friend group, and a missing group on either side is
 * skipped. The actor's group is changed first, so if that call throws, the other group is left
 * untouched.
 */
suspend fun GroupManager.removeFriend(actorUserId: String, userId: String) {
    val actorGroup = listGroups(GroupType.Friend).firstOrNull {
        it.groupId == actorUserId && userId in it.memberUserIds
    }
    val userGroup = listGroups(GroupType.Friend).firstOrNull {
        it.groupId == userId && actorUserId in it.memberUserIds
    }
    actorGroup?.let { removeMemberFromGroup(it, userId) }
    userGroup?.let { removeMemberFromGroup(it, actorUserId) }
}

/**
 * Returns the first group of that type owned by userId, or null when there is none.
 */
suspend fun GroupManager.listGroup(userId: UserId, groupType: GroupType): Group? {
    return listGroups(groupType).firstOrNull { it.groupId == userId }
}

suspend fun GroupManager.friendsGroup(userId: UserId): Group? {
    return listGroup(userId, GroupType.Friend)
}

suspend fun GroupManager.inverseFriendsGroup(userId: UserId): Group? {
    return listGroup(userId, GroupType.Friend)
}

/**
 * Returns friend groups owned by other users that list userId as an Invitee; a group with null
 * members counts as no match.
 */
suspend fun GroupManager.inverseFriendInvitations(userId: UserId): List<Group> {
    return listGroups(GroupType.Friend).filter {
        it.groupId != userId &&
            (it.members?.any { member -> member.userId == userId && member.role == MemberRole.Invitee } ?: false)
    }
}

/**
 * Drops the owner from its own member list; a missing group or null members gives an empty list.
 */
suspend fun GroupManager.friends(userId: UserId): List<Member> {
    return listGroup(userId, GroupType.Friend)?.members?.filter { it.userId != userId } ?: emptyList()
}

/**
 * Members always count and Invitees count only with withFriendRequests; other roles are left out,
 * and the set removes duplicate ids.
 */
suspend fun GroupManager.friendUserIds(userId: UserId, withFriendRequests: Boolean = false): Set<UserId> {
    return friends(userId)
        .filter { it.role == MemberRole.Member || (withFriendRequests && it.role == MemberRole.Invitee) }
        .mapTo(HashSet()) { it.userId }
}

suspend fun GroupManager.recentOpponentUserIds(actorUserId: UserId): List<UserId> {
    return listGroup(actorUserId, GroupType.RecentOpponent)?.memberUserIds ?: emptyList()
}

/**
 * Returns actorUserId's Invitee entry in userId's friend group, or null.
 */
suspend fun GroupManager.friendRequested(userId: String, actorUserId: String): Member? {
    return listGroup(userId, GroupType.Friend)?.members?.firstOrNull {
        it.userId == actorUserId && it.role == MemberRole.Invitee
    }
}

suspend fun GroupManager.blacklist(actorUserId: String, includeInverse: Boolean = false): Set<String> {
    return listGroups().blacklist(actorUserId, includeInverse)
}

suspend fun GroupManager.blacklistGroup(userId: UserId): Group? {
    return listGroups(GroupType.Blacklist).firstOrNull { it.groupId == userId }
}

/**
 * Checking a user against themselves always gives false; otherwise this checks whether userId is
 * in actorUserId's blacklist group, and isInverseBlacklisted swaps the two roles.
 */
suspend fun GroupManager.isBlacklisted(actorUserId: UserId, userId: UserId): Boolean {
    return if (userId == actorUserId) false else (blacklistGroup(actorUserId)?.members?.any { it.userId == userId } ?: false)
}

suspend fun GroupManager.isInverseBlacklisted(actorUserId: UserId, userId: UserId): Boolean {
    return if (userId == actorUserId) false else (blacklistGroup(userId)?.members?.any { it.userId == actorUserId } ?: false)
}

/**
 * Throws IllegalStateException when the actor has no blacklist group.
 */
suspend fun GroupManager.removeFromBlacklist(actorUserId: UserId, userId: UserId) {
    removeMemberFromGroup(
        group = listGroups(GroupType.Blacklist).firstOrNull { it.groupId == actorUserId } ?: error("no blacklist group"),
        memberUserId = userId
    )
}

/**
 * A null userId gives null, and the actor's own id gives Actor without listing any groups; only
 * other users cause all groups to be loaded.
 */
suspend fun GroupManager.relationship(actorUserId: UserId, userId: UserId?): Relationship? {
    return when (userId) {
        null -> null
        actorUserId -> Relationship.Actor
        else -> Relationship.valueOf(actorUserId, userId, listGroups())
    }
}
