/*
 * Persists the add-cards-last choice from an event by editing the bloc's preferences data store.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

import com.obledex.app.core.datastore.edit

internal suspend fun ActorSettingsBloc.saveAddCardsLast(event: ActorSettingsEvent.UpdateAddCardsLast) {
    preferencesDataStore.edit { preferences ->
        updateAddCardsLastPreference(preferences, event)
    }
}
