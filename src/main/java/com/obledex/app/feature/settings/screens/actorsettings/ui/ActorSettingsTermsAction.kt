/*
 * Builds a click handler that sends ShowTermsAndConditions through the supplied onEvent callback
 * each time it is invoked.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
internal fun ActorSettingsTermsAction(
    onEvent: (ActorSettingsEvent) -> Unit,
): () -> Unit = {
    onEvent(ActorSettingsEvent.ShowTermsAndConditions)
}
