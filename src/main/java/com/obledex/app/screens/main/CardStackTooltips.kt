package com.obledex.app.screens.main

import android.view.View
import android.view.ViewTreeObserver
import com.obledex.app.core.utils.Disposable

private fun View.doOnPositionChanged(
    invalidate: Boolean = true,
    action: () -> Unit
): Disposable {

    val observer = viewTreeObserver
    // Null start makes the first pre-draw always run the action.
    var previousX: Float? = null
    var previousY: Float? = null

    val listener = object : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            if (previousX != x || previousY != y) {
                previousX = x
                previousY = y
                action()
            }
            // Returning true lets the frame draw; false would cancel it.
            return true
        }
    }
    observer.addOnPreDrawListener(listener)
    if (invalidate) {
        // Forces a draw pass so the first position reports without other changes.
        invalidate()
    }

    return object : Disposable {

        override var isDisposed: Boolean = false

        override fun dispose() {
            // Repeated dispose calls are no-ops.
            if (isDisposed) return
            isDisposed = true
            // The captured observer may be dead by now; fall back to the view's current one
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(listener)
            } else {
                viewTreeObserver.removeOnPreDrawListener(listener)
            }
        }
    }
}
