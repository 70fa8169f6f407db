/*
 * Wraps a GestureDetector running on the main looper to add up and cancel callbacks. The listener
 * is checked once for OnUpListener and OnCancelListener, and ACTION_UP or ACTION_CANCEL reaches
 * them only when the base detector hasn't consumed it.
 */
package com.obledex.app.core.android.gesture

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent

class AdvancedGestureDetector(context: Context, listener: GestureDetector.OnGestureListener) : GestureDetector(context, listener, Handler(
    Looper.getMainLooper()
)
) {
    private val onUpListener: OnUpListener? = listener as? OnUpListener
    private val onCancelListener: OnCancelListener? = listener as? OnCancelListener

    /**
     * Extending this opts into both callbacks, which by default leave events unconsumed.
     */
    open class SimpleOnGestureListener : GestureDetector.SimpleOnGestureListener(), OnUpListener, OnCancelListener {
        override fun onUp(event: MotionEvent): Boolean = false
        override fun onCancel(event: MotionEvent): Boolean = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event == null) return false
        val isUp = event.actionMasked == MotionEvent.ACTION_UP
        val isCancel = event.actionMasked == MotionEvent.ACTION_CANCEL
        // Because || short-circuits, onUp and onCancel run only when super returns false.
        return super.onTouchEvent(event) ||
                (onUpListener?.takeIf { isUp }?.onUp(event) ?:
                (onCancelListener?.takeIf { isCancel }?.onCancel(event) ?: false))
    }
}
