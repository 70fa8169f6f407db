/*
 * Builds a click handler for choosing the all-players online-users option. When invoked, the
 * lambda first writes AllPlayers into the caller's option state and then sends the matching
 * UpdateOnlineUsersOption event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.core.Settings
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsAllPlayersOption(
    option: MutableState<Settings.OnlineUsersOption>,
    onEvent: (ActorSettingsEvent) -> Unit,
): () -> Unit = {
    option.value = Settings.OnlineUsersOption.AllPlayers
    onEvent(
        ActorSettingsEvent.UpdateOnlineUsersOption(Settings.OnlineUsersOption.AllPlayers),
    )
}
