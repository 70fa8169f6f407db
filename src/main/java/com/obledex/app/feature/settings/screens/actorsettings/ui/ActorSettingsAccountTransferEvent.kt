/*
 * Provides a stateless factory returning ShowAccountTransfer, which the account-transfer link row
 * uses as its click event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal object ActorSettingsAccountTransferEvent : () -> ActorSettingsEvent {
    override fun invoke() = ActorSettingsEvent.ShowAccountTransfer
}
