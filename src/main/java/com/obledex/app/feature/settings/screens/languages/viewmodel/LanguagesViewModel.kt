/*
 * Backs the language list screen, including its removal variant. After start, each update of the
 * actor's language codes is turned into Language models and sent back in as OnLoaded, which
 * mapEventToState turns into a Loaded state. Remove and Reorder events edit only a Loaded state:
 * they emit the new list at once, then persist the codes through actorManager in a separately
 * launched coroutine.
 */
package com.obledex.app.feature.settings.screens.languages.viewmodel

import androidx.core.math.MathUtils.clamp
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class LanguagesViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val languageRepository: LanguageRepository,
    private val navigator: EloNavigation,
) : Bloc<LanguagesViewModel.State, LanguagesViewModel.Event>(State.Loading), ScreenViewModel {

    private val logger: Logger = EloLogger()

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            actorManager.actorUser
                .filterNotNull()
                .map { it.languages }
                .collect { languagesCodes ->
                    val actorLanguage = Locale.getDefault().language
                    add(
                        Event.OnLoaded(
                            actorLanguage = actorLanguage,
                            languages = languageRepository.mapLanguages(languagesCodes),
                        )
                    )
                }
        }
    }


    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.OnLoaded -> flow {
            // Removal mode comes from the screen this view model was opened for, not from any
            // event.
            val isRemovalMode = this@LanguagesViewModel.destination.screenName == ScreenName.RemoveLanguage
            emit(State.Loaded(event.actorLanguage, event.languages, isRemovalMode))
        }
        is Event.SwitchToRemovalMode -> flow {
            // This flow emits no state, so the current state stays as it is and only navigation
            // happens.
            navigator.navigate(ScreenName.RemoveLanguage)
        }
        is Event.RemoveLanguage -> flow {
            (currentState as? State.Loaded)?.also { state ->
                val languages = state.languages.filterNot { it.code == event.language }
                emit(state.copy(languages = languages))

                // Launched separately so the updated list is emitted without waiting on
                // persistence.
                coroutineScope.launch {
                    actorManager.updateLanguages(languages.map { it.code })
                }
            }
        }
        is Event.Reorder -> flow {
            (currentState as? State.Loaded)?.also { state ->
                val languages = state.languages.toMutableList().apply {
                    // The target position is clamped against the list size after the removal
                    val language = removeAt(event.index)
                    // With codes [a,b,c], index 0 and offset 5, the list after removal is [b,c],
                    // clamp(5,0,2)=2, giving [b,c,a]. The index itself must be in range, or
                    // removeAt throws.
                    add(clamp(event.index + event.offset, 0, size), language)
                }
                logger.debug { "reorder: index=${event.index}; offset=${event.offset}\n    " +
                        state.languages.joinToString { it.code } + " ->\n    " + languages.joinToString { it.code } }
                emit(state.copy(languages = languages))

                coroutineScope.launch {
                    actorManager.updateLanguages(languages.map { it.code })
                }
            }
        }
        else -> emptyFlow()
    }


    sealed class State {
        object Loading : State()

        data class Loaded(
            val actorLanguage: String,
            val languages: List<Language>,
            val isRemovalMode: Boolean
        ) : State() {
            /**
             * The codes joined with ", ", so the key changes whenever membership or order changes.
             */
            val key = "${languages.joinToString { it.code }}"
        }
    }

    sealed class Event {
        data class OnLoaded(val actorLanguage: String, val languages: List<Language>) : Event()
        object SwitchToRemovalMode : Event()
        data class RemoveLanguage(val language: String) : Event()
        data class Reorder(val index: Int, val offset: Int) : Event()
    }
}
