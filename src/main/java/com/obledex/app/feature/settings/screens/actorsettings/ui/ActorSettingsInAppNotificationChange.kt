/*
 * Builds a handler bound to one in-app notification setting. The item is captured when the lambda
 * is made, and each call sends ChangeInAppNotifications with it.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable

import com.obledex.app.core.Settings
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

@Composable
private fun ActorSettingsInAppNotificationChange(
    onEvent: (ActorSettingsEvent) -> Unit,
    item: Settings.InAppNotifications,
): () -> Unit = {
    onEvent(ActorSettingsEvent.ChangeInAppNotifications(item))
}
