/*
 * Runs the reset invitation link use case for the group and, once it reports finished, clears the
 * invitation link held in the loaded chat state.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.groups.domain.usecases.ResetInvitationLink

internal data class ResetInvitationLinkAction(private val bloc: GroupChatBloc, private val group: Group) {

    suspend fun run() {
        val step = ResetInvitationLink(bloc.application)
        step.invoke(group)
            .collect { state ->
                when (state) {
                    // Only Finished changes the chat; every other state the use case emits is
                    // ignored.
                    ResetInvitationLink.State.Finished -> {
                        bloc.add(bloc.mapUpdateStateEvent {
                                    // A state that is not loaded maps to null; the throw below
                                    // applies to what mapUpdateStateEvent returns, not to this
                                    // null.
                                    when (it) {
                                        is GroupChatState.Loaded -> it.copy(invitationLink = null)
                                        else -> null
                                    }
                                }
                                    ?: throw IllegalArgumentException("no update state event defined")
                        )
                    }
                    else -> {
                        // no-op
                    }
                }
            }
    }

}
