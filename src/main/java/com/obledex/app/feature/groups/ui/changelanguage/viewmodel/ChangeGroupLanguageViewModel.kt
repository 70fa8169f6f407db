/*
 * Loads the current user's languages and one group, then lets the user choose a language for that
 * group. onStart gathers the data and turns it into an event. mapEventToState turns each event
 * into states: Loading at first, then Error when the group is missing, or Loaded otherwise. A
 * language choice updates the shown selection, then saves it on applicationScope rather than the
 * model's own coroutineScope.
 */
package com.obledex.app.feature.groups.ui.changelanguage.viewmodel

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class ChangeGroupLanguageViewModel(
  destination: NavigationDestination,
  private val actorManager: ActorManager,
  private val languageRepository: LanguageRepository,
  private val groupManager: GroupManager,
  private val applicationScope: ApplicationScope
) : Bloc<ChangeGroupLanguageViewModel.State, ChangeGroupLanguageViewModel.Event>(
  initialState = State.Loading
), ScreenViewModel {

  /**
   * Both a missing argument and an argument of another type end in IllegalArgumentException, so
   * the model can't be built without a Group.Key.
   */
  private val groupKey = requireNotNull(destination.args) { "no args provided" } as? Group.Key
    ?: throw IllegalArgumentException("unable to cast args to ${Group.Key::class.java.simpleName}")

  init {
    start()
  }

  override fun onStart() {
    coroutineScope.launch {
      val userLanguage = languageRepository.mapLanguages(actorManager.actorUser().languages)
      val group = groupManager.getGroup(groupKey.id, groupKey.type)
      val event = if (group == null) {
        Event.GroupLoadingError
      } else {
        // A group with no language of its own shows the device locale's language code as selected,
        // for example "en".
        Event.OnLoaded(userLanguage, group.language ?: Locale.getDefault().language)
      }
      add(event)
    }
  }

  override fun mapEventToState(event: Event): Flow<State> {
    return when (event) {
      is Event.GroupLoadingError -> flow { emit(State.Error) }
      is Event.OnLoaded -> flow { emit(State.Loaded(event.languages, event.selectedLanguage)) }
      is Event.ChangeLanguage -> flow {
        // A ChangeLanguage that arrives while Loading or in Error emits nothing and saves nothing.
        val state = currentState as? State.Loaded ?: return@flow
        emit(state.copy(selectedLanguage = event.language))

        // The save runs apart from the emit, so the new selection is shown even if
        // setGroupLanguage later fails.
        applicationScope.launch {
          groupManager.setGroupLanguage(groupKey.id, groupKey.type, event.language)
        }
      }
      else -> emptyFlow()
    }
  }

  sealed class Event {
    object GroupLoadingError : Event()
    data class OnLoaded(val languages: List<Language>, val selectedLanguage: String) : Event()

    data class ChangeLanguage(val language: String) : Event()
  }

  sealed class State {
    object Loading : State()
    object Error : State()

    data class Loaded(val languages: List<Language>, val selectedLanguage: String) : State()
  }

}
