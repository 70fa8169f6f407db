/*
 * Drives the screen for choosing a language to add to the current actor. State starts as Loading.
 * onStart loads the sorted language catalogue and the actor's language codes, then sends them back
 * in as a Loaded event, which becomes the Loaded state. Picking a language arrives as an
 * AddLanguage event, which saves the longer code list and navigates back without emitting a new
 * state.
 */
package com.obledex.app.feature.settings.ui.addlanguage.viewmodel

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel

import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class AddLanguageViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val languageRepository: LanguageRepository,
    private val navigator: EloNavigation,
) : Bloc<AddLanguageViewModel.State, AddLanguageViewModel.Event>(State.Loading),
    ScreenViewModel {

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            val locale = Locale.getDefault()
            // Languages are listed alphabetically by their display name in the current locale
            val languages = languageRepository.availableLanguages()
                .sortedBy { language -> language.displayLanguage.lowercase(locale) }

            val actor = actorManager.actorUser()

            add(Event.Loaded(actor.languages, languages))
        }
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Loaded -> flow { emit(State.Loaded(event.actorLanguages, event.languages)) }
        is Event.AddLanguage -> flow {
            // The actor is read again here rather than taken from the Loaded state, so the update
            // builds on the actor's current languages.
            val actor = actorManager.actorUser()
            val languages = actor.languages + event.language.code
            actorManager.updateLanguages(languages)
            // Navigation runs only after updateLanguages returns, and uses the destination this
            // screen was created with.
            navigator.goBack(destination)
        }
        else -> emptyFlow()
    }

    sealed class State {
        object Loading : State()
        data class Loaded(
            val actorLanguages: List<String>,
            val languages: List<Language>,
        ) : State()
    }

    sealed class Event {
        data class Loaded(
            val actorLanguages: List<String>,
            val languages: List<Language>,
        ) : Event()

        data class AddLanguage(
            val language: Language,
        ) : Event()
    }
}
