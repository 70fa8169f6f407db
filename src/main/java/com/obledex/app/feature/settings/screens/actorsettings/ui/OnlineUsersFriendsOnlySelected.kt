/*
 * Selects friends-only for the online-users setting, writing it to the shared option state and
 * then sending it as an update event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.core.Settings
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal class OnlineUsersFriendsOnlySelected(
    private val option: MutableState<Settings.OnlineUsersOption>,
    private val onEvent: (ActorSettingsEvent) -> Unit
) : () -> Unit {
    /**
     * Ignores the current value, so a repeat call rewrites the state and resends the event.
     */
    override fun invoke() {
        option.value = Settings.OnlineUsersOption.FriendsOnly
        onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(Settings.OnlineUsersOption.FriendsOnly))
    }
}
