/*
 * Renders the blocked-users row of the settings list by handing LinkItem the blocked users label,
 * the screen's event callback and ActorSettingsBlockedUsersEvent.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

/**
 * Holds only onEvent, so invoke can serve as a lazy list item body that takes just the
 * LazyItemScope.
 */
internal class ActorSettingsItemsBlockedUsers(
    private val onEvent: (ActorSettingsEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LinkItem(
            resId = R.string.settings_blocked_users,
            onEvent = onEvent,
            clickEvent = ActorSettingsBlockedUsersEvent
        )
    }
}
