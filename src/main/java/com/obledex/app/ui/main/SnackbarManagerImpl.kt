/*
 * Queues snackbar messages in event-reduced state: show calls post ShowResId or ShowText events,
 * and reduce appends a Snackbar with resolved text and a millisecond duration. A Shown event
 * removes that exact instance. State.current is the list head, so messages surface one at a time
 * in arrival order.
 */
package com.obledex.app.ui.main

import android.content.Context
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel

/**
 * SnackbarManager implementation
 *
 * Provides support for storing and dispatching Snackbar messages
 */
class SnackbarManagerImpl(
    private val context: Context
) : AbstractStateReducerFlowViewModel<SnackbarManagerImpl.State, SnackbarManagerImpl.Event>(State()),
    SnackbarManager {

    /**
     * The resource string is resolved later, inside reduce, through the injected context.
     */
    override fun show(resId: Int, duration: Int) =
        handleEvent(Event.ShowResId(resId, duration))

    override fun show(text: CharSequence, duration: Int) =
        handleEvent(Event.ShowText(text, duration))

    /**
     * Shown filters by reference (===), so an equal duplicate queued behind stays: two identical
     * "Saved" snackbars need two Shown events.
     */
    override fun reduce(state: State, event: Event): State? = when (event) {
        is Event.ShowResId -> {
            // Load string resource
            val text = context.getString(event.resId)

            // Append Snackbar
            state.copy(
                snackbars = state.snackbars + Snackbar(
                    text = text,
                    duration = event.duration.asDuration()
                )
            )
        }

        is Event.ShowText -> {
            // Get text
            val text = event.text.toString()

            // Append Snackbar
            state.copy(
                snackbars = state.snackbars + Snackbar(
                    text = text,
                    duration = event.duration.asDuration()
                )
            )
        }

        is Event.Shown -> {
            // Remove provided Snackbar from state
            state.copy(snackbars = state.snackbars.filterNot { it === event.snackbar })
        }
    }

    data class State(val snackbars: List<Snackbar> = emptyList()) {
        /**
         * Null when the queue is empty; computed once for each State copy.
         */
        val current: Snackbar? = snackbars.firstOrNull()
    }

    sealed class Event {
        data class ShowResId(val resId: Int, val duration: Int) : Event()

        data class ShowText(val text: CharSequence, val duration: Int) : Event()

        /**
         * Holds the exact instance that was displayed, because removal matches by identity, not
         * equality.
         */
        data class Shown(val snackbar: Snackbar) : Event()
    }
}
