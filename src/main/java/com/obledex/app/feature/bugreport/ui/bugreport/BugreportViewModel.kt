/*
 * Drives the bug report screen: on creation it fetches a suggested mail address, the current actor
 * and an optional screenshot from the navigation arguments, then replaces the Loading state with
 * Loaded. User events pass through reduce, which acts only once the state is Loaded and otherwise
 * returns null instead of a new state. Screenshot picking runs in a coroutine and merges its
 * result later through updateState. Sending hands the collected state, the error log and the
 * navigation attributes to the report manager.
 */
package com.obledex.app.feature.bugreport.ui.bugreport

import android.net.Uri
import com.obledex.app.core.ImageUpload
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ErrorLog
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.BugreportArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.textinput.EmailValidator
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.bugreport.domain.managers.BugreportManager
import com.obledex.app.feature.bugreport.domain.usecases.GetBugreportMailAddressUseCase
import kotlinx.coroutines.launch

class BugreportViewModel(
    val destination: NavigationDestination,
    private val getBugreportMailAddress: GetBugreportMailAddressUseCase,
    private val imageUpload: ImageUpload,
    private val bugreportManager: BugreportManager,
    private val errorLog: ErrorLog,
    private val actorManager: ActorManager,
): AbstractStateReducerFlowViewModel<BugreportViewModel.State, BugreportViewModel.Event>(State.Loading) {

    sealed interface State {
        data object Loading : State
        data class Loaded(
            val screenshots: List<Uri> = emptyList(),
            val mailAddress: String = "",
            val emailValidation: TextInputValidator.ValidationResult = TextInputValidator.ValidationResult.Ok,
            val busy: Boolean = false,
            val actor: User? = null,
        ) : State {
            val userId: String? get() = actor?.userId
        }
    }

    sealed interface Event {
        data class MailAddressChanged(val mailAddress: String) : Event
        object AttachScreenshot: Event
        data class RemoveScreenshot(val index: Int) : Event
        data class SendReport(val description: String): Event
    }

    private val logger = EloLogger()

    override fun handleError(error: Throwable) {
        logger.error("error occurred", error)
    }

    private val emailValidator = EmailValidator()
    private val logs = errorLog.logs
    /**
     * Null when the destination's args are not BugreportArgs; then there is no preset screenshot
     * and reports carry an empty attribute map.
     */
    private val args = destination.args as? BugreportArgs

    /**
     * Null when there are no arguments or the attributes lack this key.
     */
    val offendingContent: String? = args?.attributes?.get("OffendingContent")

    init {
        coroutineScope.launch {
            val mailAddress = getBugreportMailAddress()
            val user = actorManager.actorUser.value
            val screenshot = args?.screenshot
            val screenshots = screenshot?.let { listOf(it) } ?: emptyList()
            // A missing mail address becomes an empty string, and emailValidation keeps its
            // default Ok.
            updateState {
                State.Loaded(
                    screenshots = screenshots,
                    mailAddress = mailAddress ?: "",
                    actor = user
                )
            }
        }
    }

    override fun reduce(state: State, event: Event): State? {
        when (event) {
            is Event.MailAddressChanged -> {
                if(state !is State.Loaded) return null
                return state.copy(
                    mailAddress = event.mailAddress,
                    emailValidation = emailValidator.validate(event.mailAddress),
                )
            }
            Event.AttachScreenshot -> {
                if(state !is State.Loaded) return null
                // at most three screenshots can be attached
                if (state.screenshots.size >= 3) return null
                // The pick runs asynchronously, so this branch itself falls through to return
                // null. The chosen image is appended later, only if the state is still Loaded, and
                // a cancelled pick adds nothing.
                coroutineScope.launch {
                    val newScreenshot = imageUpload.choosePhotoFromGallery() ?: return@launch
                    updateState {
                        (it as? State.Loaded)?.copy(
                            screenshots = it.screenshots + newScreenshot
                        )
                    }
                }
            }
            is Event.RemoveScreenshot -> {
                if(state !is State.Loaded) return null
                // Drops only the entry at that index, e.g. [a, b, c] with index 1 gives [a, c]; an
                // out-of-range index leaves the list unchanged.
                return state.copy(screenshots = state.screenshots.filterIndexed { index, _ -> index != event.index })
            }
            is Event.SendReport -> {
                if(state !is State.Loaded) return null
                // Blocks a second send while an earlier one has set busy.
                if(state.busy) return null
                // The address is used only if its last validation was Ok. Because Loaded starts
                // with Ok, a preloaded address that was never edited is also sent.
                val mailAddress = if (state.emailValidation == TextInputValidator.ValidationResult.Ok) state.mailAddress else null
                // A blank description such as "  " is sent as null.
                val description = event.description.ifBlank { null }
                val attributes = args?.attributes ?: emptyMap()
                bugreportManager.sendReport(state.actor, mailAddress, description, state.screenshots, logs, attributes)
                return state.copy(
                    busy = true,
                )
            }
        }
        return null
    }
}
