package com.obledex.app.core.android.gesture

import android.view.MotionEvent

/**
 * The callback used to indicate a cancelled touch event sequence.
 */
interface OnCancelListener {
    /**
     * Notified when the current touch event is cancelled.
     *
     * @param event The ACTION_CANCEL motion event.
     * @return true if the event is consumed, false if the event is not handled.
     */
    fun onCancel(event: MotionEvent): Boolean
}
