package com.obledex.app.core.components.items

import android.view.Gravity
import android.view.animation.Interpolator
import com.obledex.app.compose.ui.effects.Dot as WltDot

/**
 * One dot of [WltAnimationView]: it lives [LIFETIME] seconds from [startTime], growing from its side towards the
 * split, squashing there and shrinking away.
 */
internal class Dot(
    val startTime: Float = 0f,
    val gravity: Int = Gravity.START,
    val interpolator: Interpolator? = null,
    var scaleX: Float = 0f,
    var scaleY: Float = 0f,
    var offset: Float = 0f,
) {

    // The phases (grow, squash, recover, shrink) are those of the Compose WltAnimation's dot.
    private val phases = WltDot(gravity, interpolator)

    /**
     * Moves the dot to [elapsedTime] (seconds); false once its lifetime is over.
     */
    fun update(elapsedTime: Float): Boolean {
        val time = (elapsedTime - startTime) / LIFETIME
        if (time > 1f) return false
        phases.update(time.coerceIn(0f, 1f))
        offset = phases.offset
        scaleX = phases.scaleX
        scaleY = phases.scaleY
        return true
    }

    private companion object {
        const val LIFETIME = 5f
    }
}
