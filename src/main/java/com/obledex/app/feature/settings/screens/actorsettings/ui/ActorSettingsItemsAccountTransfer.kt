/*
 * Renders the account-transfer row of the settings list by handing LinkItem the account transfer
 * label, the screen's event callback and ActorSettingsAccountTransferEvent.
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
internal class ActorSettingsItemsAccountTransfer(
    private val onEvent: (ActorSettingsEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LinkItem(
            resId = R.string.settings_account_transfer,
            onEvent = onEvent,
            clickEvent = ActorSettingsAccountTransferEvent
        )
    }
}
