/*
 * Extends the Material bottom sheet behavior so that a touch starting in a strip along the sheet's
 * top edge is taken for dragging, even when the content beneath it would consume the touch. The
 * decision is made on ACTION_DOWN, kept in intercept through the following moves, and cleared on
 * UP or CANCEL.
 */
package com.obledex.app.core.android.widget.bottomsheet

import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetViewBehavior : BottomSheetBehavior<FrameLayout>() {
    var expandOnKeyboardOpen: Boolean = true

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout,
        child: FrameLayout,
        event: MotionEvent,
    ): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The strip is 48dp tall from the sheet's top and leaves 100dp free at each side.
                // With density 2, x 0 and width 1080, a down event at x 500, y 40 is claimed,
                // while one at x 150 is left to the base class.
                intercept =
                    event.x > child.x + (100 * child.context.resources.displayMetrics.density).toInt() &&
                    event.x < child.x + child.width - (100 * child.context.resources.displayMetrics.density).toInt() &&
                    event.y > child.y &&
                    event.y < child.y + (48 * child.context.resources.displayMetrics.density).toInt()
                return intercept || super.onInterceptTouchEvent(parent, child, event)
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                intercept = false
                return super.onInterceptTouchEvent(parent, child, event)
            }

            MotionEvent.ACTION_MOVE -> {
                // For as long as a claimed gesture lasts, every move is intercepted whatever the
                // base class decides.
                return if (intercept || super.onInterceptTouchEvent(parent, child, event)) {
                    true
                } else {
                    false
                }
            }

            else -> {
                return super.onInterceptTouchEvent(parent, child, event)
            }
        }
    }

    fun updateTargetState(state: Int) {}

    private var intercept = false

    internal var savedState: Int? = null
}
