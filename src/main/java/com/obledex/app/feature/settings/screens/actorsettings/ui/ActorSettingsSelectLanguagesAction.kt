/*
 * Builds a click handler that sends the SelectLanguages event through onEvent each time it is
 * invoked.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
internal fun ActorSettingsSelectLanguagesAction(
    onEvent: (ActorSettingsEvent) -> Unit,
): () -> Unit = {
    onEvent(ActorSettingsEvent.SelectLanguages)
}
