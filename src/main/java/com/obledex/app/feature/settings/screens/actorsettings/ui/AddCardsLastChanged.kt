/*
 * Handles the add-cards-last switch by storing the new value in Compose state and then forwarding
 * that same value as an update event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal class AddCardsLastChanged(
    private val addCardsLast: MutableState<Boolean>,
    private val onEvent: (ActorSettingsEvent) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        addCardsLast.value = value
        onEvent(ActorSettingsEvent.UpdateAddCardsLast(value))
    }
}
