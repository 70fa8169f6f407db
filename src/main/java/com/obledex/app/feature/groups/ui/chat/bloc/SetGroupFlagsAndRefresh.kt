/*
 * Sets a flag on the group through the group manager, then pushes the group it returns into the
 * loaded chat state.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupFlagOperator

internal data class SetGroupFlagsAndRefresh(private val bloc: GroupChatBloc, private val group: Group) {

    suspend fun run() {
        // The manager's returned group, not the one held here, becomes the new state.
        val newGroup = bloc.application.groupManager.updateGroupFlags(
            group.key,
            0x02,
            GroupFlagOperator.Set
        )

        // Only a loaded state takes the updated group
        bloc.add(bloc.mapUpdateStateEvent {
                    // The throw applies only if mapUpdateStateEvent itself returns null.
                    when (it) {
                        is GroupChatState.Loaded -> it.copy(group = newGroup)
                        else -> null
                    }
                }
                ?: throw IllegalArgumentException("no update state event defined"))
    }
}
