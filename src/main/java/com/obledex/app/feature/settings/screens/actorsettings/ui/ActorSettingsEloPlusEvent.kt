/*
 * Provides a stateless factory returning EloPlusClicked, which the premium link row uses whichever
 * label that row shows.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal object ActorSettingsEloPlusEvent : () -> ActorSettingsEvent {
    override fun invoke() = ActorSettingsEvent.EloPlusClicked
}
