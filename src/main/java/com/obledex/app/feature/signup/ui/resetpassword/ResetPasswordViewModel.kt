/*
 * Runs a password-reset screen as an event-driven state holder: each Event goes through
 * mapEventToState, which returns a flow of new State values. Email edits are trimmed, validated
 * and stored. A reset request sets a busy flag, then calls the use case in a separate coroutine
 * and reports the outcome through notificationChannel. Close navigates back from the given
 * destination.
 */
package com.obledex.app.feature.signup.ui.resetpassword

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.components.textinput.EmailValidator
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.signup.domain.usecase.ResetPasswordUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class ResetPasswordViewModel(
    private val destination: NavigationDestination,
    private val navigator: EloNavigation,
    private val resetPassword: ResetPasswordUseCase
) : Bloc<ResetPasswordViewModel.State, ResetPasswordViewModel.Event>(
    initialState = State()
), ScreenViewModel {
    private val logger = EloLogger()

    private val emailValidator = EmailValidator()

    init {
        start()
    }

    /**
     * Validation starts as Ok while the address is empty, so validity alone does not mean an
     * address was entered.
     */
    data class State(
        val emailAddress: String = "",
        val emailAddressValidation: ValidationResult = ValidationResult.Ok,
        val resettingPassword: Boolean = false
    )

    /**
     * EmailSent and FailedToSendEmail are only sent as notifications; mapEventToState maps them to
     * no state.
     */
    sealed class Event {
        data class EmailAddressChanged(val emailAddress: String) : Event()
        object ResetPassword : Event()

        data class EmailSent(val emailAddress: String) : Event()
        data class FailedToSendEmail(
            val emailAddress: String,
            val error: Throwable
        ) : Event()

        object Close : Event()

        data class UpdateState(
            override val callback: suspend (State) -> State?
        ) : Event(), UpdateStateEvent<State>
    }

    /**
     * Lets the base class wrap a state-changing callback, such as the one passed to updateState,
     * in this screen's own Event type.
     */
    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event {
        return Event.UpdateState(callback)
    }

    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.EmailAddressChanged -> flow {
            val emailAddress = event.emailAddress.trim()
            val validation = emailValidator.validate(emailAddress)
            val newState = currentState.copy(
                emailAddress = emailAddress,
                emailAddressValidation = validation
            )
            emit(newState)
        }

        is Event.ResetPassword -> flow {
            // The snapshot taken here is what the launched coroutine reads, so it keeps using the
            // address from the moment of the request.
            val currentState = currentState
            // The blank check is needed because an empty address still carries the initial Ok
            // result.
            if (currentState.emailAddress.isBlank() ||
                currentState.emailAddressValidation != ValidationResult.Ok
            ) return@flow
            // A second ResetPassword while one is running emits nothing.
            if (currentState.resettingPassword) return@flow

            emit(currentState.copy(resettingPassword = true))

            // Launching separately lets this flow finish right after the busy state is emitted.
            coroutineScope.launch {
                val result = runCatching {
                    resetPassword(emailAddress = currentState.emailAddress)
                }
                if (result.isSuccess) {
                    notificationChannel.tryEmit(Event.EmailSent(currentState.emailAddress))
                }

                result.exceptionOrNull()?.let { error ->
                    logger.error(error) { "unable to reset password" }
                    notificationChannel.tryEmit(
                        Event.FailedToSendEmail(
                            currentState.emailAddress,
                            error
                        )
                    )
                    // The busy flag is cleared only on failure, which lets the user retry; after a
                    // success it stays true.
                    updateState {
                        it.copy(resettingPassword = false)
                    }
                }
            }
        }

        Event.Close -> flow {
            navigator.goBack(destination)
        }

        else -> emptyFlow()
    }
}
