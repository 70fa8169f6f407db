/*
 * Builds a slider change handler. Each reported value is stored in effectVolume as given, with no
 * clamping, and then forwarded as a ChangeEffectVolume event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsEffectVolumeChange(
    effectVolume: MutableState<Float>,
    onEvent: (ActorSettingsEvent) -> Unit,
): (Float) -> Unit = { float ->
    effectVolume.value = float
    onEvent(ActorSettingsEvent.ChangeEffectVolume(float))
}
