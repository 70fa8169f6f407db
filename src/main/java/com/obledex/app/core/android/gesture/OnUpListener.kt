package com.obledex.app.core.android.gesture

import android.view.MotionEvent

/**
 * The callback used to indicate a finished touch event sequence.
 */
interface OnUpListener {
    /**
     * Notified when an up event is received.
     *
     * @param event The ACTION_UP motion event.
     * @return true if the event is consumed, false if the event is not handled.
     */
    fun onUp(event: MotionEvent): Boolean
}
