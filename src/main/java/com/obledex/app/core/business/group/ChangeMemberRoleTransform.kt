/*
 * Sets one user's role in a group and returns null when nothing would change.
 */
package com.obledex.app.core.business.group

import java.util.Date

internal class ChangeMemberRoleTransform(private val userId: String, private val role: MemberRole, private val manager: DefaultGroupManager) {
    suspend operator fun invoke(group: Group): Group? {
        val current_data = group.member(userId)
        return when {
            // Returns null when the member already has this role and an entry date. Otherwise the
            // existing member is copied with a new date and role, or a new member is created.
            current_data?.role == role && current_data?.entryDate != null -> null
            else -> with(manager) { group.updateMember((current_data?.copy(entryDate = Date(), role = role)) ?: Member(userId = userId, entryDate = Date(), role = role)) }
        }
    }
}
