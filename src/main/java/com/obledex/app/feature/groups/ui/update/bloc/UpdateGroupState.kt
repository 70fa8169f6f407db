/*
 * Models each kind of group edit screen as its own immutable state, built from navigation
 * arguments and carrying the group key and a busy flag. The companion's create turns a
 * destination's UpdateGroupArgs into the state with the same name. Callers change the busy flag
 * through update, which returns a copy, so they replace states rather than mutate them.
 */
package com.obledex.app.feature.groups.ui.update.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.UpdateGroupArgs

sealed class UpdateGroupState {

    companion object {
        fun create(destination: NavigationDestination) = destination.run {
            // Throws IllegalArgumentException if the destination has no args or they are not
            // UpdateGroupArgs, naming the expected class in the message.
            val args = requireNotNull(args) { "no args provided" }
            requireNotNull(args as? UpdateGroupArgs) { "unable to cast args to ${UpdateGroupArgs::class.java.simpleName}" }
        }.run {
            // Only ChangeName and ChangeDescription take their current text from the args; every
            // other state takes just the group key and starts with isBusy false.
            when (this) {
                is UpdateGroupArgs.ChangeName  -> ChangeName(
                    groupKey = groupKey,
                    currentName = currentName
                )

                is UpdateGroupArgs.LeaveGroup                  -> LeaveGroup(groupKey = groupKey)
                is UpdateGroupArgs.DeleteGroup                 -> DeleteGroup(groupKey = groupKey)
                is UpdateGroupArgs.DisableInvitationLink       -> DisableInvitationLink(groupKey = groupKey)
                is UpdateGroupArgs.ResetInvitationLink         -> ResetInvitationLink(groupKey = groupKey)
                is UpdateGroupArgs.ChangeDescription -> ChangeDescription(
                    groupKey = groupKey,
                    currentDescription = currentDescription
                )
            }
        }
    }

    abstract val groupKey: Group.Key
    abstract val isBusy: Boolean

    /**
     * The default keeps the current flag, so update() with no argument yields an equal copy.
     */
    abstract fun update(isBusy: Boolean = this.isBusy): UpdateGroupState

    /**
     * error defaults to null, and update keeps it because copy only replaces isBusy.
     */
    data class ChangeName(
        override val groupKey: Group.Key,
        val currentName: String,
        override val isBusy: Boolean = false,
        val error: Throwable? = null
    ) : UpdateGroupState() {

        override fun update(isBusy: Boolean): UpdateGroupState = copy(isBusy = isBusy)
    }

    /**
     * isBusy comes before currentDescription here, unlike ChangeName, so positional construction
     * differs and create uses named arguments.
     */
    data class ChangeDescription(
        override val groupKey: Group.Key,
        override val isBusy: Boolean = false,
        val currentDescription: String
    ) : UpdateGroupState() {

        override fun update(isBusy: Boolean): UpdateGroupState = copy(isBusy = isBusy)
    }

    /**
     * LeaveGroup and the states below it carry no data beyond the key and busy flag.
     */
    data class LeaveGroup(
        override val groupKey: Group.Key,
        override val isBusy: Boolean = false
    ) : UpdateGroupState() {

        override fun update(isBusy: Boolean): UpdateGroupState = copy(isBusy = isBusy)
    }

    data class DeleteGroup(
        override val groupKey: Group.Key,
        override val isBusy: Boolean = false
    ) : UpdateGroupState() {

        override fun update(isBusy: Boolean): UpdateGroupState = copy(isBusy = isBusy)
    }

    data class ResetInvitationLink(
        override val groupKey: Group.Key,
        override val isBusy: Boolean = false
    ) : UpdateGroupState() {

        override fun update(isBusy: Boolean): UpdateGroupState = copy(isBusy = isBusy)
    }

    data class DisableInvitationLink(
        override val groupKey: Group.Key,
        override val isBusy: Boolean = false
    ) : UpdateGroupState() {

        override fun update(isBusy: Boolean): UpdateGroupState = copy(isBusy = isBusy)
    }
}
