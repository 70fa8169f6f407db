/*
 * Backs a screen for choosing a language to add to the current actor user. Construction calls
 * start(), and onStart loads the available languages plus the actor's current language codes, then
 * feeds them back as a Loaded event. mapEventToState turns that event into the Loaded state.
 * AddLanguage appends the chosen code to the actor's languages, saves the list through the actor
 * manager and navigates back.
 */
package com.obledex.app.feature.settings.screens.addlanguage.viewmodel

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.util.Locale

class AddLanguageViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val languageRepository: LanguageRepository,
    private val navigator: EloNavigation
) :
    Bloc<AddLanguageViewModel.State, AddLanguageViewModel.Event>(AddLanguageViewModel.State.Loading), ScreenViewModel {

    sealed class Event {
        data class Loaded(val actorLanguages: List<String>, val languages: List<Language>) : Event()
        data class AddLanguage(val language: Language) : Event()
    }

    sealed class State {
        object Loading : State()
        data class Loaded(val actorLanguages: List<String>, val languages: List<Language>) : State()
    }

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            val currentLocale = Locale.getDefault()
            val languages =
                languageRepository.availableLanguages()
                    .sortedBy { l -> l.displayLanguage.lowercase(currentLocale) }
            val actorLanguages = actorManager.actorUser().languages
            add(
                Event.Loaded(
                    actorLanguages = actorLanguages,
                    languages = languages
                )
            )
        }
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Loaded -> flow {
            emit(State.Loaded(actorLanguages = event.actorLanguages, languages = event.languages))
        }
        is Event.AddLanguage -> flow {
            // The actor's languages are read again here rather than taken from state, so [en] plus
            // fr becomes [en, fr].
            val languages = (actorManager.actorUser().languages + event.language.code)

            actorManager.updateLanguages(languages)

            // This branch emits no state, so the screen keeps showing Loaded until goBack leaves
            // it.
            navigator.goBack(destination)
        }
        else -> emptyFlow()
    }
}
