/*
 * Maps a language-change event onto a Loaded state by applying the event's language.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

internal class MapEventToStateChangeLanguage(
    private val event: GameProfileEvent.ChangeLanguage,
) {
    operator fun invoke(loaded: GameProfileState.Loaded): GameProfileState =
        loaded.updateLanguage(event.language)
}
