/*
 * Drives a welcome-back screen: on start it reads the current actor and leaves at once unless
 * their status is vacation, otherwise it posts a Loaded event that becomes the Loaded state. When
 * OK is clicked, the Loaded state is re-emitted with busy set and the actor's status is cleared
 * through the actor manager. Any error other than cancellation is shown in a dialog, and the
 * screen navigates back either way.
 */
package com.obledex.app.feature.settings.screens.welcomeback.viewmodel

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class WelcomeBackViewModel(
  private val destination: NavigationDestination,
  private val actorManager: ActorManager,
  private val navigator: EloNavigation,
  private val dialogManager: DialogManager
) : Bloc<WelcomeBackViewModel.State, WelcomeBackViewModel.Event>(
  State.Loading
), ScreenViewModel {

  sealed class State {
    object Loading : State()
    data class Loaded(
      val actor: User,
      val busy: Boolean = false
    ) : State()
  }

  sealed class Event {
    data class Loaded(val actor: User) : Event()
    object OkClicked : Event()
  }

  init {
    start()
  }

  override fun onStart() {
    coroutineScope.launch {
      val actor = actorManager.actorUser()

      // Leave the screen when the user is not on vacation
      if (actor.status != UserStatus.Vacation) {
        navigator.goBack(destination)
        return@launch
      }

      add(Event.Loaded(actor))
    }
  }

  override fun mapEventToState(event: Event): Flow<State> {
    return when (event) {
      is Event.Loaded -> flow { emit(State.Loaded(event.actor)) }
      Event.OkClicked -> flow {
        // An OK click that arrives before the state is Loaded emits nothing and does not navigate
        // back.
        val state = (currentState as? State.Loaded) ?: return@flow
        emit(state.copy(busy = true))

        try {
          actorManager.update(mapOf("status" to null))
        } catch (e: Throwable) {
          // A cancellation is not shown as an error dialog.
          if (e !is CancellationException) {
            dialogManager.showError(e)
          }
        }

        // Runs whether the update succeeded or failed, so busy is never reset to false here.
        navigator.goBack(destination)
      }

      else -> emptyFlow()
    }
  }
}
