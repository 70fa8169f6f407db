/*
 * Holds the form state for requesting a password from an ID and email address, and sends that
 * request through BugreportManager. Each event goes through reduce, which returns the new State,
 * or null when nothing changes. RequestPassword sets busy and launches the call in coroutineScope.
 * The coroutine's later updateState calls then clear busy on failure or set requestSent on
 * success.
 */
package com.obledex.app.feature.bugreport.ui.requestpassword

import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.bugreport.domain.managers.BugreportManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class RequestPasswordViewModel(
    val destination: NavigationDestination,
    private val bugreportManager: BugreportManager,
) : AbstractStateReducerFlowViewModel<RequestPasswordViewModel.State, RequestPasswordViewModel.Event>(
    initialState = State(),
) {

    override fun reduce(state: State, event: Event): State? = when (event) {
        is Event.UpdateEloId -> state.copy(eloId = event.eloId)

        is Event.UpdateEmail -> state.copy(email = event.email)

        Event.RequestPassword -> {
            // While busy, further RequestPassword events are ignored, so only one request runs at
            // a time.
            if (state.busy) {
                null // Sorry, we're busy with the last request.
            } else {
                coroutineScope.launch {
                    try {
                        // Sends the eloId and email taken from the state when the event was
                        // reduced.
                        bugreportManager.requestPassword(
                            eloId = state.eloId,
                            email = state.email,
                        )
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so the coroutine stops normally instead of
                        // being handled as a failed request.
                        throw e
                    } catch (e: Exception) {
                        // Clearing busy lets the user send the request again; requestSent stays
                        // false.
                        updateState { it.copy(busy = false) }
                        return@launch
                    }
                    // busy stays true after a successful send, so later RequestPassword events are
                    // ignored.
                    updateState { it.copy(requestSent = true) }
                }

                state.copy(
                    busy = true
                )
            }
        }

        else -> null
    }

    data class State(
        val eloId: String = "",
        val eloIdValidationResult: ValidationResult = ValidationResult.WaitingForInput,
        val email: String = "",
        val mailAddressValidationResult: ValidationResult = ValidationResult.WaitingForInput,
        val busy: Boolean = false,
        val requestSent: Boolean = false,
    )

    interface Event {
        object RequestPassword : Event
        data class UpdateEloId(val eloId: String) : Event
        data class UpdateEmail(val email: String) : Event
    }

}
