/*
 * Collects invitation-link reset progress for the bloc; only the Finished state queues an update
 * event, and requireNotNull throws if the bloc maps none.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import com.obledex.app.feature.groups.domain.usecases.ResetInvitationLink

import kotlinx.coroutines.flow.FlowCollector

internal class ResetLinkCollector(private val bloc: GroupProfileBloc) :
    FlowCollector<ResetInvitationLink.State> {

    override suspend fun emit(value: ResetInvitationLink.State) {
        if (value == ResetInvitationLink.State.Finished) bloc.add(
            requireNotNull(bloc.mapUpdateStateEvent { bloc.resetLinkFinishedUpdate(it) }) { "no update state event defined" }
        )
    }
}
