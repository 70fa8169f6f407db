/*
 * Selects None for the online-users setting: the shared option state is set first, then an update
 * event carries the same value.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.core.Settings
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal class OnlineUsersNoneSelected(
    private val option: MutableState<Settings.OnlineUsersOption>,
    private val onEvent: (ActorSettingsEvent) -> Unit
) : () -> Unit {
    /**
     * Takes no input, so each call sets None whatever the prior state.
     */
    override fun invoke() {
        option.value = Settings.OnlineUsersOption.None
        onEvent(ActorSettingsEvent.UpdateOnlineUsersOption(Settings.OnlineUsersOption.None))
    }
}
