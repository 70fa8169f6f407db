/*
 * Handles the screen for sharing an invitation link. The constructor takes the link from the
 * navigation destination's args and puts it in the initial state. Each Share event passes that
 * link and the chosen share type to the invitation component. For every type except QRCode, the
 * screen then navigates back.
 */
package com.obledex.app.ui.shareinvitationlink

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.models.list.ShareItemType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class ShareInvitationLinkViewModel(
    private val destination: NavigationDestination,
    private val invitation: Invitation,
    private val navigator: EloNavigation
) : Bloc<ShareInvitationLinkViewModel.State, ShareInvitationLinkViewModel.Event>(
    State(
        (destination.args ?: throw IllegalArgumentException("no args provided")).let {
            /**
             * The args must be a ShareInvitationLinkArgs. Missing or wrongly typed args throw
             * IllegalArgumentException while the initial state is built, so the view model is
             * never created.
             */
            it as? ShareInvitationLinkArgs
                ?: throw IllegalArgumentException("unable to cast args to ${ShareInvitationLinkArgs::class.java.simpleName}")
        }.invitationLink
    )
), ScreenViewModel {

    init {
        start()
    }

    // Event

    sealed class Event {
        data class Share(val type: ShareItemType) : Event()
    }

    // The returned flow emits no State: sharing only has side effects, so the state stays the one
    // built in the constructor.
    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Share -> flow {
            invitation.inviteToApp(event.type, currentState.link)
            // The QR code share stays on screen; other share types close it
            if (event.type != ShareItemType.QRCode) {
                navigator.goBack(destination)
            }
        }

        else -> emptyFlow()
    }

    // State

    data class State(val link: InvitationLink)
}
