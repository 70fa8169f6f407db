/*
 * Applies the held event's language to a loaded state through updateLanguage.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

/**
 * Reduces the language-change event into the loaded state.
 */
@JvmInline
internal value class UpdateLanguageState(private val event: GameProfileEvent) : (GameProfileState.Loaded) -> GameProfileState {

    override fun invoke(loaded: GameProfileState.Loaded): GameProfileState {
        // The event must be ChangeLanguage, or this cast throws ClassCastException when invoked,
        // not when constructed.
        val languageEvent = event as GameProfileEvent.ChangeLanguage
        return loaded.updateLanguage(languageEvent.language)
    }
}
