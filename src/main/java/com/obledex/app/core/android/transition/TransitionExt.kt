package com.obledex.app.core.android.transition

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter

/**
 * Invokes [callback] once when the transition ends, then removes the listener.
 */
inline fun Transition.onTransitionEnd(crossinline callback: () -> Unit): Transition {
    val listener = object: TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            callback()
            // The listener removes itself after the callback, so it fires only once even if the
            // transition runs again.
            transition.removeListener(this)
        }
    }

    addListener(listener)

    return this
}
