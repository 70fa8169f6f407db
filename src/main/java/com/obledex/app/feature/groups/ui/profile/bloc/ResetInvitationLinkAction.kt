/*
 * Resets the group's invitation link and sends each link the use case emits to the bloc as an
 * update event.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.core.business.group.Group
import com.obledex.app.feature.groups.domain.usecases.ResetInvitationLink
import kotlinx.coroutines.CoroutineScope

internal class ResetInvitationLinkAction(private val bloc: GroupProfileBloc, private val group: Group) {

    suspend operator fun invoke(scope: CoroutineScope) {
        ResetInvitationLink(bloc.application)(group).collect {
            bloc.add(GroupProfileEvent.InvitationLinkUpdate(it))
        }
    }
}
