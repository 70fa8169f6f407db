/*
 * Decides what a member with the receiver role may do to other roles, from the receiver's entry in
 * Permission.permissionsByRole; a role with no entry, or an empty set, may do nothing.
 */
package com.obledex.app.core.business.group

fun MemberRole.canPromoteTo(oldRole: MemberRole, newRole: MemberRole): Boolean {
    // Invitee on either side, or an unchanged role, is refused at once; otherwise the receiver's
    // permissions must cover both newRole and oldRole.
    if (oldRole == MemberRole.Invitee || newRole == MemberRole.Invitee || oldRole == newRole) {
        return false
    }

    val set: Set<Permission?> = Permission.permissionsByRole[this] ?: return false
    val iterable: Iterable<Permission?> = set
    if (iterable.none()) {
        return false
    }

    for (permission in iterable) {
        if (permission?.associatedMemberRole == newRole) {
            return iterable.any() { it?.associatedMemberRole == oldRole }
        }
    }

    return false
}

fun MemberRole.canRemove(role: MemberRole): Boolean {
    val set: Set<Permission?> = Permission.permissionsByRole[this] ?: return false
    val iterable: Iterable<Permission?> = set
    if (iterable.none()) {
        return false
    }

    for (permission in iterable) {
        if (permission?.associatedMemberRole == role) {
            return true
        }
    }

    return false
}

/**
 * Only Owner and Admin may change metadata.
 */
fun MemberRole.canChangeMetadata(): Boolean {
    return when (this) {
        MemberRole.Owner, MemberRole.Admin -> true
        else -> false
    }
}
