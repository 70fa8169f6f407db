/*
 * Drives a screen that lists the current actor's languages and lets the user reorder or remove
 * them. The actor's language codes are collected from the actor manager, mapped through the
 * language repository and fed back in as a load event, and each event is turned into a new state.
 * Reorder and removal edit the list held in the current Loaded state and emit it at once. They
 * then send the new code list to the actor manager in the background. Removal mode is on only when
 * the navigation destination names the remove-language screen.
 */
package com.obledex.app.feature.settings.ui.languages.viewmodel

import androidx.core.math.MathUtils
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
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

internal class LanguagesViewModel(
    private val destination: NavigationDestination,
    private val actorManager: ActorManager,
    private val languageRepository: LanguageRepository,
    private val navigator: EloNavigation
) : Bloc<LanguagesViewModel.State, LanguagesViewModel.Event>(State.Loading), ScreenViewModel {

    private val logger: Logger = EloLogger()

    init {
        start()
    }

    /**
     * Reorder and RemoveLanguage emit nothing while the state is still Loading, because both
     * return early without a Loaded state.
     */
    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.OnLoaded -> flow {
            emit(
                State.Loaded(
                    actorLanguage = event.actorLanguage,
                    languages = event.languages,
                    isRemovalMode = destination.screenName == ScreenName.RemoveLanguage
                )
            )
        }
        is Event.SwitchToRemovalMode -> flow { navigator.navigate(ScreenName.RemoveLanguage) }
        is Event.RemoveLanguage -> flow {
            val currentState = (currentState as? State.Loaded) ?: return@flow

            // Every entry with the matching code is dropped. An unknown code leaves the list as it
            // was but still sends an update.
            val languagesWithoutRemoved = currentState.languages.filterNot { it.code == event.language }
            emit(currentState.copy(languages = languagesWithoutRemoved))

            // The update is launched after the local emit, so the list changes on screen without
            // waiting on the actor manager.
            coroutineScope.launch {
                actorManager.updateLanguages(languagesWithoutRemoved.map { it.code })
            }
        }
        is Event.Reorder -> flow {
            val currentState = (currentState as? State.Loaded) ?: return@flow

            val languages = currentState.languages.toMutableList()
            val reordered = languages.removeAt(event.index)
            // The target is clamped to the shortened list. With five languages, index 1 and offset
            // 10, the list has four left, so 11 clamps to 4 and the item goes last. A negative
            // target goes first.
            languages.add(MathUtils.clamp(event.index + event.offset, 0, languages.size), reordered)

            logger.debug {
                "reorder: index=${event.index}; offset=${event.offset}\n" +
                        "    ${currentState.languages.joinToString { it.code }} ->\n" +
                        "    ${languages.joinToString { it.code }}"
            }
            val locallySortedState = currentState.copy(languages = languages)
            emit(locallySortedState)

            coroutineScope.launch {
                actorManager.updateLanguages(languages.map { it.code })
            }
        }
        else -> emptyFlow()
    }

    override fun onStart() {
        coroutineScope.launch {
            actorManager.actorUser
                .filterNotNull()
                .map { it.languages }
                .collect { languages ->
                    val actorLanguage = Locale.getDefault().language
                    val orderedLanguages = languageRepository.mapLanguages(languages)

                    add(
                        Event.OnLoaded(
                            actorLanguage = actorLanguage,
                            languages = orderedLanguages
                        )
                    )
                }
        }
    }

    sealed class Event {
        object SwitchToRemovalMode : Event()
        data class OnLoaded(val actorLanguage: String, val languages: List<Language>) : Event()
        data class Reorder(val index: Int, val offset: Int) : Event()
        data class RemoveLanguage(val language: String) : Event()
    }

    sealed class State {
        object Loading : State()
        data class Loaded(
            val actorLanguage: String,
            val languages: List<Language>,
            val isRemovalMode: Boolean
        ) : State() {
            /**
             * The key joins the codes with joinToString's default comma-space separator, so two
             * states with the same codes in the same order share a key.
             */
            val key = languages.joinToString { it.code }
        }
    }
}
