/*
 * Returns a lambda that only builds the ShowFaq event; the caller must dispatch it.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsShowFaqAction(): () -> ActorSettingsEvent = { ActorSettingsEvent.ShowFaq }
