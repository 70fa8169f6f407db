/*
 * Lets the user drag a notification view sideways and dismiss it with a fast horizontal fling.
 * onTouch hands events to a gesture detector whose listener moves the view with the finger and
 * pauses the controller's timeout on press. On release the view is either dismissed through the
 * controller or slid back to zero with the timeout restarted. A release with no horizontal scroll
 * becomes a click on the view.
 */
package com.obledex.app.core.components.notification

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.obledex.app.core.android.gesture.AdvancedGestureDetector

import kotlin.math.abs

/**
 * threshold is compared with the absolute horizontal fling velocity; viewConfiguration is read
 * only for the debug log.
 */
private class NotificationTouchListener(
    private val notification: Notification,
    private val controller: DefaultNotificationController,
    private val threshold: Int,
    private val viewConfiguration: ViewConfiguration
) : View.OnTouchListener {

    private val gestureDetector: AdvancedGestureDetector =
        AdvancedGestureDetector(
            notification.view.context,
            object : AdvancedGestureDetector.SimpleOnGestureListener() {

                // Raw X of the press, so the translation tracks the finger in screen coordinates
                // even while the view itself moves.
                private var dx = 0f

                // Set by any scroll step with horizontal movement; on release it decides whether
                // the gesture counts as a tap.
                private var scrolled = false

                // Set by a dismissing fling so onUp does not snap the view back.
                private var flinged = false

                override fun onDown(event: MotionEvent): Boolean {
                    dx = event.rawX
                    scrolled = false
                    flinged = false

                    // Pauses the timeout while the finger is down; reset starts it again.
                    controller.stopTimeout(notification)

                    // Disable clicks while scrolling or flinging
                    notification.view.isClickable = false
                    return true
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // Animate to new translation
                    val translation = e2.rawX - dx
                    // Duration zero makes the move immediate, e.g. a press at rawX 100 and finger
                    // at 160 gives translation 60.
                    notification.view.animate()
                        .translationX(translation)
                        .setDuration(0)
                        .start()

                    // Set the scrolled flag for future use
                    if (distanceX != 0f) scrolled = true

                    return distanceX != 0f
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    controller.logger.debug {
                        "onFling: velocityX=$velocityX (min=${viewConfiguration.scaledMinimumFlingVelocity},threshold=$threshold)"
                    }
                    // Fling is fast enough, dismiss the notification
                    if (abs(velocityX) > threshold) {
                        flinged = true
                        dismiss()
                    } else {
                        // Unless the detector skips onUp after a fling, a slow fling resets twice:
                        // here and again in onUp.
                        reset()
                    }
                    return true
                }

                override fun onUp(event: MotionEvent): Boolean {
                    controller.logger.debug { "onUp: scrolled=$scrolled" }
                    // Skipped after a dismissing fling so the view is not animated back and the
                    // timeout not restarted.
                    if (!flinged) {
                        reset()
                    }
                    // Clicks were disabled in onDown, so a tap reaches the click listener through
                    // this direct call.
                    if (!scrolled) notification.view.callOnClick()
                    return scrolled || super.onSingleTapUp(event)
                }

                override fun onCancel(event: MotionEvent): Boolean {
                    controller.logger.debug { "onCancel" }
                    reset()
                    return super.onCancel(event)
                }

                // Slides back to zero over 300 ms, dropping any earlier animation listener, then
                // resumes the timeout.
                private fun reset() {
                    notification.view.animate()
                        .translationX(0f)
                        .setListener(null)
                        .setDuration(300)
                        .start()
                    controller.startTimeout(notification)
                }

                private fun dismiss() {
                    // Dismiss quickly
                    controller.dismissNotification(
                        notification,
                        200, DismissAction.USER
                    )
                }
            }
        )

    /**
     * The detector's result tells the view whether the event was consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Pass the event to the gesture detector
        return gestureDetector.onTouchEvent(event)
    }
}
