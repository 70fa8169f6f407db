package com.obledex.app.core.components.items

import android.view.Gravity
import android.view.animation.Interpolator
import com.obledex.app.core.utils.lerp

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

    /**
     * Moves the dot to [elapsedTime] (seconds); false once its lifetime is over.
     */
    fun update(elapsedTime: Float): Boolean {
        val time = (elapsedTime - startTime) / LIFETIME
        if (time > 1f) return false
        val progress = time.coerceIn(0f, 1f).let { interpolator?.getInterpolation(it) ?: it }
        if (progress < 0.863f) {
            val progress1 = progress / 0.863f
            offset = lerp(0f, 1f, progress1)
            scaleX = lerp(0.05f, 1.0f, progress1)
            scaleY = lerp(0.05f, 1.0f, progress1)
        } else if (progress < 0.902f) {
            val progress2 = (progress - 0.863f) / (0.902f - 0.863f)
            offset = 1f
            scaleX = lerp(1.0f, 0.7f, progress2)
            scaleY = lerp(1.0f, 1.3f, progress2)
        } else if (progress < 0.957f) {
            val progress3 = (progress - 0.902f) / (0.957f - 0.902f)
            offset = 1f
            scaleX = lerp(0.7f, 1.0f, progress3)
            scaleY = lerp(1.3f, 1.0f, progress3)
        } else {
            val progress4 = (progress - 0.957f) / (1f - 0.957f)
            offset = 1f
            scaleX = lerp(1.0f, 0.0f, progress4)
            scaleY = lerp(1.0f, 0.0f, progress4)
        }
        return true
    }

    private companion object {
        const val LIFETIME = 5f
    }
}
