/*
 * Drops members that friends lists as plain members, matching by user id.
 */
package com.obledex.app.core.business.group

internal fun Group.removeFriendMembers(friends: List<Member>): Group = copy(
    members = members.filterNot { friends.any { friend -> friend.userId == it.userId && friend.role == MemberRole.Member } },
)
