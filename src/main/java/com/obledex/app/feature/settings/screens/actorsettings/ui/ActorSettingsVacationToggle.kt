package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

// Unchecking clears the vacation status.
@Composable
private fun ActorSettingsVacationToggle(
    userStatus: MutableState<UserStatus?>,
    onEvent: (ActorSettingsEvent) -> Unit,
): (Boolean) -> Unit = { bool ->
    val newStatus = if (bool) UserStatus.Vacation else null
    userStatus.value = newStatus
    onEvent(ActorSettingsEvent.UpdateUserStatus(newStatus))
}
