/*
 * Lookup helpers over a collection of groups and over one group's members. Personal groups such as
 * friends, recent opponents and blacklist are found by a groupId equal to the user's id plus a
 * GroupType. The user's own id is filtered out of the id sets returned, and a missing group yields
 * null or an empty set.
 */
package com.obledex.app.core.business.group

/**
 * Группа друзей пользователя [userId].
 */
fun Collection<Group>.friendsGroup(userId: String): Group? {
    return find { it.groupId == userId && it.type == GroupType.Friend }
}

fun Collection<Group>.friendUserIds(
    userId: String,
    withFriendRequests: Boolean = false,
): Set<String> {
    return friendsGroup(userId)
        ?.members
        ?.filter {
            // Example: with members A as Member, B as Invitee and the user itself, the default
            // gives {A}, and withFriendRequests = true gives {A, B}.
            it.userId != userId &&
                (it.role == MemberRole.Member ||
                    withFriendRequests && it.role == MemberRole.Invitee)
        }
        ?.mapTo(HashSet()) { it.userId }
        ?: emptySet()
}

/**
 * Группа в приватных чатах с противниками-незнакомцами.
 */
fun Collection<Group>.recentsGroup(userId: String): Group? {
    return find { it.groupId == userId && it.type == GroupType.RecentOpponent }
}

/**
 * Идентификаторы недавних противников пользователя [userId].
 */
fun Collection<Group>.recentUserIds(userId: String): Set<String> {
    return recentsGroup(userId)
        ?.members
        ?.filter { it.userId != userId && it.role == MemberRole.Member }
        ?.mapTo(HashSet()) { it.userId }
        ?: emptySet()
}

fun Collection<Group>.personalGroup(userId: String, type: GroupType): Group? {
    return find { it.groupId == userId && it.type == type }
}

fun Collection<Group>.getGroup(groupId: String, groupType: GroupType): Group? {
    return find { it.groupId == groupId && it.type == groupType }
}

fun Collection<Group>.blacklist(
    actorUserId: String,
    includeInverse: Boolean = false,
): Set<String> {
    if (!includeInverse) {
        return asSequence()
            .filter { it.type == GroupType.Blacklist && it.groupId == actorUserId }
            .map { it.memberUserIds }
            .flatten()
            .filterNot { it == actorUserId }
            .toSet()
    }

    // With includeInverse, every blacklist group counts and its groupId is added too. So if B's
    // blacklist holds the actor, B is returned; the actor's own groupId is dropped by filterNot.
    return asSequence()
        .filter { it.type == GroupType.Blacklist }
        .map { it.memberUserIds + it.groupId }
        .flatten()
        .filterNot { it == actorUserId }
        .toSet()
}

fun Group.isMember(userId: String): Boolean {
    // The owner counts as a member even when absent from members; invitees never do.
    return owner?.userId == userId ||
        members.any { it.userId == userId && it.role != MemberRole.Invitee }
}

/**
 * Unlike isMember, this also finds invitees and does not consult owner.
 */
fun Group.member(userId: String): Member? {
    return members.find { it.userId == userId }
}

val Group.publicGroupType: PublicGroupType?
    get() = PublicGroupType.valueOf(this)
