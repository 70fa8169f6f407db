/*
 * Handler for the invitation-link switch: it first mirrors the new value into the shared UI state,
 * then reports it as Event.UpdateInvitationLink.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.Event

internal class InvitationLinkChangeAction(
    private val invitationLink: MutableState<Boolean>,
    private val onEvent: (Event) -> Unit
) : ((Boolean) -> Unit) {
    override fun invoke(isEnabled: Boolean) {
        this.invitationLink.value = isEnabled
        onEvent(Event.UpdateInvitationLink(isEnabled))
    }
}
