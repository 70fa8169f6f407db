/*
 * A RecyclerView that stops a new touch during a fling from starting a fresh gesture. It also
 * passes up drags along an axis its layout manager cannot scroll. A scroll listener keeps the
 * scrolling flag, and onInterceptTouchEvent reads it.
 */
package com.obledex.app.core.android.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class OrientationAwareRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {
    private var lastX = 0f
    private var lastY = 0f
    private var scrolling = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any state other than SCROLL_STATE_IDLE, such as dragging or settling, counts as
                // scrolling.
                scrolling = newState != SCROLL_STATE_IDLE
            }
        })
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val layoutManager = layoutManager ?: return super.onInterceptTouchEvent(e)

        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                lastY = e.y

                // A copy of the event with its action set to ACTION_UP goes to the base class,
                // which returns the result. The copy is recycled afterwards.
                if (scrolling) {
                    val stopMotionEvent = MotionEvent.obtain(e).apply {
                        action = MotionEvent.ACTION_UP
                    }
                    val intercepted = super.onInterceptTouchEvent(stopMotionEvent)
                    stopMotionEvent.recycle()
                    return intercepted
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val x = e.x
                val y = e.y
                // Movement is measured from the last ACTION_DOWN, because lastX and lastY change
                // only there.
                val xMove = Math.abs(x - lastX)
                return when {
                    // Example: dx=10 and dy=30 in a layout that scrolls only horizontally means
                    // vertical movement dominates, so this returns false. A tie (dy equal to dx)
                    // counts as horizontal.
                    Math.abs(y - lastY) > xMove && !layoutManager.canScrollVertically() -> false
                    Math.abs(y - lastY) <= xMove && !layoutManager.canScrollHorizontally() -> false
                    else -> return super.onInterceptTouchEvent(e)
                }
            }
        }

        return super.onInterceptTouchEvent(e)
    }

}
