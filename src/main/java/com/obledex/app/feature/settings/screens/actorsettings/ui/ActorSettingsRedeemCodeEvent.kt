/*
 * Provides a stateless factory returning RedeemCodeClicked, which the redeem-code link row uses as
 * its click event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal object ActorSettingsRedeemCodeEvent : () -> ActorSettingsEvent {
    override fun invoke() = ActorSettingsEvent.RedeemCodeClicked
}
