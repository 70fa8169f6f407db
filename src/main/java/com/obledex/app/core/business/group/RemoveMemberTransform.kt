/*
 * Returns a copy of the group without any member that has the given user ID; an absent ID leaves
 * the members unchanged.
 */
package com.obledex.app.core.business.group

internal fun Group.removeMemberFromGroup(
    memberUserId: String,
) = this.copy(
    members = members.filter { it.userId != memberUserId },
)
