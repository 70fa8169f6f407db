/*
 * Writes the value carried by an add-cards-last update event into the bloc's preferences data
 * store, as a suspending block called with a coroutine scope that it leaves unused.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.core.CoreModule
import com.obledex.app.core.datastore.edit
import kotlinx.coroutines.CoroutineScope

private class AddCardsLastEdit(
    private val bloc: ActorSettingsBloc, private val event: ActorSettingsEvent.UpdateAddCardsLast,
) : suspend CoroutineScope.() -> Unit {

    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        bloc.preferencesDataStore.edit { set(CoreModule.addCardsLastKey, event.value) }
    }
}
