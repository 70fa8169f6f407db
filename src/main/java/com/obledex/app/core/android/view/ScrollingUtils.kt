/*
 * Estimates a scroll or snap animation duration in milliseconds from a drag distance, a velocity
 * and the container size, capped at maxScrollDuration.
 */
package com.obledex.app.core.android.view

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

object ScrollingUtils {

    private fun distanceInfluenceForSnapDuration(f: Float): Float {
        return sin(((f - 0.5f) * 0.47123894f).toDouble()).toFloat()
    }

    fun computeScrollDuration(
        dx: Float,
        dy: Float,
        vx: Float,
        vy: Float,
        width: Float,
        height: Float,
        maxScrollDuration: Int
    ): Int {
        val isHorizontal = abs(dx) > abs(dy)
        val velocity = sqrt(((vx * vx) + (vy * vy)).toDouble()).toInt()
        val delta = sqrt(((dx * dx) + (dy * dy)).toDouble()).toInt()
        val containerSize = if (isHorizontal) width else height
        // Example: dy 500, height 1000, vy 2000 give ratio 0.5, influence sin(0) = 0, distance 500
        // and duration 4 * 250 = 1000 ms before the cap.
        val influence =
            distanceInfluenceForSnapDuration(min(1.0f, (delta.toFloat() * 1.0f) / containerSize))
        val distance = (containerSize / 2f) + (containerSize / 2f * influence)
        val duration: Int = if (velocity > 0) {
            4 * (1000 * abs(distance / velocity)).roundToInt()
        } else {
            // Without velocity, dy 500 over height 1000 is half a page, giving (0.5 + 1) * 300 =
            // 450 ms.
            val pageDelta = if (isHorizontal) abs(dx) / width else abs(dy) / height
            ((pageDelta + 1) * 300).toInt()
        }
        return min(duration, maxScrollDuration)
    }

    /**
     * Width 0 is never read, since abs(0) > abs(dy) is always false and height is chosen.
     */
    fun computeVerticalScrollingDuration(dy: Float, vy: Float, height: Float, maxScrollDuration: Int):
        Int = computeScrollDuration(0f, dy, 0f, vy, 0f, height, maxScrollDuration)
}
