/*
 * Writes the event's value under the add-cards-last key into preferences already being edited, as
 * inside saveAddCardsLast's edit block.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import androidx.datastore.preferences.core.MutablePreferences

import com.obledex.app.core.CoreModule

internal suspend fun updateAddCardsLastPreference(
    preferences: MutablePreferences,
    event: ActorSettingsEvent.UpdateAddCardsLast,
) {
    preferences[CoreModule.addCardsLastKey] = event.value
}
