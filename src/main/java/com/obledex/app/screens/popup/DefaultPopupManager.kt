/*
 * Keeps popups as a queue in a reducer view model, and the first queued entry is the active one.
 * show builds a popup destination, wraps it in an entry with its own navigation view model and
 * lifecycle, and appends it. cancel removes every entry matching a destination id, and a Hidden
 * event removes one exact entry. Both dispose what they remove, which reports Nothing to a caller
 * still waiting on Initial. All changes go through handleEvent into reduce.
 */
package com.obledex.app.screens.popup

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.ScreenLifecycle
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.popup.PopupManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.time.Duration

class DefaultPopupManager(
    applicationLifecycle: ApplicationLifecycle,
) : PopupManager,
    AbstractStateReducerFlowViewModel<DefaultPopupManager.State, DefaultPopupManager.Event>(
        State()
    ) {
    /**
     * Parent lifecycle for each popup's own screen lifecycle created in reduce.
     */
    val lifecycle = ScreenLifecycle("popup", applicationLifecycle)

    override fun show(
        screenName: ScreenName,
        args: Any?,
        result: MutableStateFlow<NavigationResult>?,
        duration: Duration?,
    ): NavigationDestination {
        val destination = NavigationDestination(
            NavigationHost.Popup,
            screenName,
            args,
            result,
        )
        // The destination is returned at once so callers can later pass it to cancel, which
        // matches by id.
        handleEvent(Event.Show(destination = destination, duration = duration))
        return destination
    }

    override fun cancel(destination: NavigationDestination) {
        handleEvent(Event.Cancel(destination))
    }

    override fun reduce(state: State, event: Event): State = when (event) {
        is Event.Show -> {
            val entry = PopupEntry(
                destination = event.destination,
                viewModel = NavigationViewModel(
                    destination = event.destination,
                    screenLifecycle = ScreenLifecycle(
                        "popup",
                        lifecycle,
                    ),
                ),
                duration = event.duration,
            )
            // New popups go to the back, so the current active popup stays shown until it is
            // removed.
            state.copy(popupQueue = state.popupQueue + entry)
        }
        is Event.Cancel -> {
            // Matching entries are disposed before being filtered out, so their result flows are
            // settled even if they never became active.
            state.popupQueue.filter { it.destination.id == event.destination.id }
                .forEach { if (!it.isDisposed) it.dispose() }
            state.copy(popupQueue = state.popupQueue.filter { it.destination.id != event.destination.id })
        }
        is Event.Hidden -> {
            if (!event.popupEntry.isDisposed) {
                event.popupEntry.dispose()
            }
            // Compares by identity, so only this entry leaves the queue even if a data-equal copy
            // exists.
            state.copy(popupQueue = state.popupQueue.filter { it !== event.popupEntry })
        }
    }

    data class State(
        val popupQueue: List<PopupEntry> = emptyList(),
    ) {
        // null when no active popup, otherwise active Popup
        val active = popupQueue.firstOrNull()
    }

    sealed class Event {
        data class Show(
            val destination: NavigationDestination,
            val duration: Duration?,
        ) : Event()

        data class Hidden(
            val popupEntry: PopupEntry,
        ) : Event()

        data class Cancel(val destination: NavigationDestination) : Event()
    }

    data class PopupEntry(
        val destination: NavigationDestination,
        val viewModel: NavigationViewModel,
        val duration: Duration? = null,
    ) : Disposable {
        /**
         * Declared outside the constructor, so it takes no part in the data class equals, hashCode
         * or copy.
         */
        private var disposed = false

        override val isDisposed: Boolean
            get() = disposed

        override fun dispose() {
            // Makes dispose idempotent, so the result is set and the view model disposed at most
            // once.
            if (disposed) return
            disposed = true
            // A popup closed without a result reports Nothing to its caller
            if (destination.result?.value == NavigationResult.Initial) {
                destination.result?.value = NavigationResult.Nothing
            }
            viewModel.dispose()
        }
    }
}
