/*
 * Lists group permissions, where each Manage permission names the role it acts on, and maps each
 * role to the permissions it holds.
 */
package com.obledex.app.core.business.group

enum class Permission(val associatedMemberRole: MemberRole? = null) {
    RemoveSelf,
    DeleteGroup,
    ManageOwners(MemberRole.Owner),
    ManageAdmins(MemberRole.Admin),
    ManageModerators(MemberRole.Moderator),
    ManageMembers(MemberRole.Member),
    ManageInvitees(MemberRole.Invitee)
    ;

    companion object {
        /**
         * Each role manages only roles with a larger priority number, except Owner, which also
         * manages Owners. Owner lacks RemoveSelf. Everyone and Unknown roles have no entry, so
         * lookups for them return null.
         */
        val permissionsByRole = mapOf(
                MemberRole.Owner to setOf(
                        DeleteGroup,
                        ManageOwners,
                        ManageAdmins,
                        ManageModerators,
                        ManageMembers,
                        ManageInvitees
                ),
                MemberRole.Admin to setOf(
                        RemoveSelf,
                        ManageModerators,
                        ManageMembers,
                        ManageInvitees
                ),
                MemberRole.Moderator to setOf(
                        RemoveSelf,
                        ManageMembers,
                        ManageInvitees
                ),
                MemberRole.Member to setOf(
                        RemoveSelf
                ),
                MemberRole.Invitee to setOf(
                        RemoveSelf
                )
        )
    }
}
