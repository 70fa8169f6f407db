/*
 * Returns a copy of a loaded state whose developer entries are rebuilt in the bloc's coroutine
 * scope.
 */
package com.obledex.app.feature.settings.ui.actorsettings.bloc

internal suspend fun ActorSettingsBloc.withDeveloperSettings(
    loaded: ActorSettingsState.Loaded,
): ActorSettingsState =
    loaded.copy(developer = developerSettings.build(coroutineScope))
