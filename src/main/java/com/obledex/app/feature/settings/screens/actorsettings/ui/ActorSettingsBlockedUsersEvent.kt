/*
 * Provides a stateless factory returning ShowBlockedUsers, which the blocked-users link row uses
 * as its click event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal object ActorSettingsBlockedUsersEvent : () -> ActorSettingsEvent {
    override fun invoke() = ActorSettingsEvent.ShowBlockedUsers
}
