/*
 * Drives a welcome-back screen for the current actor user. On start it reads that user and either
 * goes back, when their status is not Vacation, or emits a Loaded state holding them. Pressing OK
 * marks the state busy, clears the user's status through ActorManager and then goes back.
 */
package com.obledex.app.feature.settings.ui.welcomeback.viewmodel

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
	private val dialogManager: DialogManager,
) : Bloc<WelcomeBackViewModel.State, WelcomeBackViewModel.Event>(initialState = WelcomeBackViewModel.State.Loading), ScreenViewModel {

	init {
		start()
	}

	override fun onStart() {
		// Users who are not on vacation never get an Event.Loaded, so the state stays Loading
		// until navigation leaves.
		coroutineScope.launch {
			val actor = actorManager.actorUser()
			// Only users on vacation see this screen
			if (actor.status != UserStatus.Vacation) {
				navigator.goBack(destination)
				return@launch
			}
			add(Event.Loaded(actor))
		}
	}

	override fun mapEventToState(event: Event): Flow<State> = when (event) {
		is Event.Loaded -> flow { emit(State.Loaded(actor = event.actor)) }
		is Event.OkClicked -> flow {
			// An OkClicked that arrives outside Loaded, for example while still Loading, emits
			// nothing and does not navigate.
			val loaded = currentState as? State.Loaded ?: return@flow
			// The copy keeps the actor and only sets busy, which is never reset because the screen
			// is left afterwards.
			emit(loaded.copy(busy = true))
			try {
				// Clearing the status ends the vacation
				actorManager.update(
					mapOf("status" to null),
				)
			} catch (throwable: Throwable) {
				// Cancellation is not shown as an error dialog, but any other failure is.
				if (throwable !is CancellationException) {
					dialogManager.showError(throwable)
				}
			}
			// Runs whether or not the update succeeded.
			navigator.goBack(destination)
		}
		else -> emptyFlow()
	}

	sealed class Event {
		data class Loaded(val actor: User) : Event()
		object OkClicked : Event()
	}

	sealed class State {
		object Loading : State()
		/**
		 * busy defaults to false, which is the value Event.Loaded produces.
		 */
		data class Loaded(
			val actor: User,
			val busy: Boolean = false,
		) : State()
	}
}
