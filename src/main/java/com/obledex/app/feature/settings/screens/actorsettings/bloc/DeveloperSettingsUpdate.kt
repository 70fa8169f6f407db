/*
 * Rebuilds the developer settings list of a loaded screen state and sends the resulting state
 * change back into the bloc as a new event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.bloc

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState.Loaded

private class DeveloperSettingsUpdate(private val bloc: ActorSettingsBloc) : () -> Unit {

    override operator fun invoke() { updateDeveloperSettings() }

    // rebuild the developer settings of a loaded state
    private fun updateDeveloperSettings() {

        // For any state other than Loaded the lambda yields null; if mapUpdateStateEvent itself
        // returns null, the call throws instead.
        val event = bloc.mapUpdateStateEvent { currentState ->
            (currentState as? Loaded)?.copy(
                developer = bloc.developerSettings.build(bloc.coroutineScope))
        } ?: throw IllegalArgumentException("no update state event defined")
        bloc.add(event)
    }
}
