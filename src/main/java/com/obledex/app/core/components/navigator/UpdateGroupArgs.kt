/*
 * Describes one change to a group as a closed set of variants. Each variant carries the group's
 * key, and the rename and description variants also carry the current text.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.group.Group

sealed class UpdateGroupArgs {
    /**
     * Declared on the base class so a `when` over the variants can read the key without casting.
     */
    abstract val groupKey: Group.Key

    data class ChangeName(
        override val groupKey: Group.Key,
        val currentName: String
    ): UpdateGroupArgs()

    data class ChangeDescription(
        override val groupKey: Group.Key,
        val currentDescription: String
    ): UpdateGroupArgs()

    data class LeaveGroup(
        override val groupKey: Group.Key,
    ): UpdateGroupArgs()

    data class DeleteGroup(
        override val groupKey: Group.Key,
    ): UpdateGroupArgs()

    data class DisableInvitationLink(
        override val groupKey: Group.Key,
    ): UpdateGroupArgs()

    data class ResetInvitationLink(
        override val groupKey: Group.Key,
    ): UpdateGroupArgs()
}
