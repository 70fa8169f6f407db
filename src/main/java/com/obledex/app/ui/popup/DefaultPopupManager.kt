/*
 * Keeps a queue of popup destinations as reducer state, and the first entry in the queue is the
 * active popup. show, cancel and hideAll turn calls into events, and reduce builds the new state
 * from each event, disposing entries as they leave the queue. Each entry owns a
 * NavigationViewModel whose ScreenLifecycle is created with this manager's lifecycle. Disposing an
 * entry sets a result that is still Initial to Nothing, then disposes its view model.
 */
package com.obledex.app.ui.popup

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

import kotlin.time.Duration

import kotlinx.coroutines.flow.MutableStateFlow

class DefaultPopupManager(
    applicationLifecycle: ApplicationLifecycle,
) : AbstractStateReducerFlowViewModel<DefaultPopupManager.State, DefaultPopupManager.Event>(
    initialState = State(),
), PopupManager {

    /**
     * Passed to each popup's ScreenLifecycle in reduce, and is itself created with the application
     * lifecycle.
     */
    val lifecycle = ScreenLifecycle("popup", applicationLifecycle)

    override fun show(
        screenName: ScreenName,
        args: Any?,
        result: MutableStateFlow<NavigationResult>?,
        duration: Duration?
    ): NavigationDestination {
        // The destination is returned right away so callers can pass it to cancel later, and the
        // new entry is added at the back of the queue.
        return NavigationDestination(
            host = NavigationHost.Popup,
            screenName = screenName,
            args = args,
            result = result,
        ).also { destination ->
            handleEvent(Event.Show(destination, duration))
        }
    }

    override fun cancel(destination: NavigationDestination) {
        handleEvent(Event.Cancel(destination))
    }

    override fun hideAll() {
        handleEvent(Event.HideAll)
    }

    override fun reduce(state: State, event: Event): State = when (event) {
        is Event.Show -> state.copy(popupQueue = state.popupQueue + PopupEntry(
            destination = event.destination,
            duration = event.duration,
            viewModel = NavigationViewModel(
                destination = event.destination,
                lifecycle = ScreenLifecycle("popup", lifecycle)
            ),
        ))

        is Event.Cancel -> {
            // Matches by destination id, so every entry sharing that id is disposed and then
            // removed.
            state.popupQueue.filter { it.destination.id == event.destination.id }
                .forEach { if (!it.isDisposed) it.dispose() }

            state.copy(popupQueue = state.popupQueue.filter { it.destination.id != event.destination.id })
        }

        Event.HideAll -> {
            // Disposes without checking first, because dispose returns early if the entry is
            // already disposed.
            state.popupQueue.forEach { it.dispose() }

            state.copy(popupQueue = emptyList())
        }

        is Event.Hidden -> {
            if (!event.popupEntry.isDisposed) event.popupEntry.dispose()

            // Removed by identity, so a different entry that is equal as a data class stays in the
            // queue.
            state.copy(popupQueue = state.popupQueue.filter { it !== event.popupEntry })
        }
    }

    sealed interface Event {

        data class Show(
            val destination: NavigationDestination,
            val duration: Duration?,
        ) : Event

        data class Cancel(
            val destination: NavigationDestination,
        ) : Event

        object HideAll : Event

        data class Hidden(
            val popupEntry: PopupEntry
        ) : Event
    }

    data class PopupEntry(
        val destination: NavigationDestination,
        val viewModel: NavigationViewModel,
        val duration: Duration? = null,
    ) : Disposable {
        private var disposed: Boolean = false

        override val isDisposed: Boolean
            get() = disposed

        override fun dispose() {
            if (disposed) return
            disposed = true

            // Only a result that is still Initial is changed to Nothing when the popup closes, and
            // a result that is already set keeps its value.
            if (destination.result?.value == NavigationResult.Initial) {
                destination.result?.value = NavigationResult.Nothing
            }

            viewModel.dispose()
        }
    }

    data class State(
        val popupQueue: List<PopupEntry> = emptyList(),
    ) {
        /**
         * Computed once per State, because State is rebuilt through copy on every change.
         */
        val active: PopupEntry? = popupQueue.firstOrNull()
    }
}
