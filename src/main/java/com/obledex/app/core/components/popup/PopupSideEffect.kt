package com.obledex.app.core.components.popup

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.mvi.SideEffect
import com.obledex.app.core.mvi.SideEffectInput
import com.obledex.app.core.mvi.SideEffectLogger
import com.obledex.app.core.utils.tryDispose
import java.util.IdentityHashMap
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * SideEffect that manages popup lifecycle:
 * - Shows popups with priority-based ordering
 * - Auto-hides popups after their duration
 * - Handles manual dismissal/hiding
 * 
 * This SideEffect watches state transitions, sets timers for auto-hide,
 * and emits PopupsUpdated with the resulting popup list.
 */
class PopupSideEffect : SideEffect<PopupViewState, PopupAction> {
    private val logger: Logger = EloLogger()

    override val name: String = "PopupSideEffect"
    
    // Track active popup jobs by popup VM for cancellation
    private val popupJobMap = IdentityHashMap<PopupViewModel, Job>()

    override fun CoroutineScope.start(
        input: ReceiveChannel<SideEffectInput<PopupViewState, PopupAction>>,
        stateAccessor: () -> PopupViewState,
        output: SendChannel<in PopupAction>,
        logger: SideEffectLogger
    ): Job = launch(CoroutineName(name) + Dispatchers.Default) {
        // Inputs are handled one at a time in order, and popupJobMap is read and written only from
        // this loop, never from the timer coroutines.
        for ((currentState, nextState, action) in input) {
            onAction(currentState, nextState, action, this, output)
        }
    }

    private fun onAction(
        currentState: PopupViewState,
        nextState: PopupViewState,
        action: PopupAction,
        coroutineScope: CoroutineScope,
        output: SendChannel<in PopupAction>,
    ) {
        // Both removal branches return early without emitting PopupsUpdated when nothing matched,
        // so a hide arriving after a dismiss does nothing. PopupDismissed matches the Popup
        // instance; HidePopup matches its view model.
        when (action) {
            is PopupAction.ShowPopup -> {
                // Add the new popup, ordered by priority then timestamp
                val allPopups = (nextState.popups + action.popup)
                    .sortedWith(compareBy<Popup>({ it.priority.ordinal }, { it.timestamp }))

                // Set auto-hide timer if duration > 0
                if (action.popup.duration > 0) {
                    // The timer is a child of the side effect's coroutine, so stopping the side
                    // effect also drops pending auto-hides.
                    coroutineScope.launch {
                        delay(action.popup.duration.toLong())
                        // The timer sends HidePopup back through output instead of editing the
                        // list, so auto-hide takes the same path as a manual hide.
                        output.trySend(PopupAction.HidePopup(action.popup.viewModel))
                    }.let { job ->
                        popupJobMap[action.popup.viewModel] = job
                    }
                }

                // Update popups state
                output.trySend(PopupAction.PopupsUpdated(allPopups))
            }

            is PopupAction.PopupDismissed -> {
                // Cancel job if exists
                popupJobMap.remove(action.popup.viewModel)?.cancel()

                // Remove from list
                val updatedPopups = nextState.popups
                    .filter { it !== action.popup }
                    .let { if (it.size == nextState.popups.size) return else it }

                // Update popups state
                output.trySend(PopupAction.PopupsUpdated(updatedPopups))
                // The view model is disposed only after the list without it has been sent.
                action.popup.viewModel.tryDispose()
            }

            is PopupAction.HidePopup -> {
                // Cancel job if exists
                popupJobMap.remove(action.viewModel)?.cancel()

                // Remove from list
                val updatedPopups = nextState.popups
                    .filter { it.viewModel !== action.viewModel }
                    .let { if (it.size == nextState.popups.size) return else it }

                // Update popups state
                output.trySend(PopupAction.PopupsUpdated(updatedPopups))
                // The view model is disposed only after the list without it has been sent.
                action.viewModel.tryDispose()
            }

            else -> {}
        }
    }
}
