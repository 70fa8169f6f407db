/*
 * Builds a toggle handler that only forwards the new checked value as an EnableAudio event; it
 * keeps no local state.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsEnableAudioToggle(
    onEvent: (ActorSettingsEvent) -> Unit,
): (Boolean) -> Unit = { bool ->
    onEvent(ActorSettingsEvent.EnableAudio(bool))
}
