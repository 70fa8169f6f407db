package com.obledex.app.core.android.animation

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View

/**
 * Animate the alpha of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.alpha(vararg values: Float): AnimatorBuilder {
    return property("alpha", *values)
}

/**
 * Animate the translation x property of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.translationX(vararg values: Float): AnimatorBuilder {
    return property("translationX", *values)
}

/**
 * Animate the translation y property of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.translationY(vararg values: Float): AnimatorBuilder {
    return property("translationY", *values)
}

/**
 * Animate the scale x and scale y properties of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.scale(vararg values: Float): AnimatorBuilder {
    // Adds two animators per view, one per axis.
    return property("scaleX", *values).property("scaleY", *values)
}

/**
 * Animate the scale x property of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.scaleX(vararg values: Float): AnimatorBuilder {
    return property("scaleX", *values)
}

/**
 * Animate the scale y property of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.scaleY(vararg values: Float): AnimatorBuilder {
    return property("scaleY", *values)
}

/**
 * Animate the rotation property of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.rotation(vararg rotation: Float): AnimatorBuilder {
    return property("rotation", *rotation)
}

/**
 * Animate any custom property of all view held by AnimatorBuilder
 */
fun AnimatorBuilder.custom(values: FloatArray, action: (Array<View>, Float) -> Unit): AnimatorBuilder {
    if (views.isEmpty())
        throw IllegalArgumentException("no views provided for animation")
    val animator = ValueAnimator.ofFloat(*values)
    animator.addUpdateListener {
        // The cast holds because the animator was made with ofFloat.
        action(views, it.animatedValue as Float)
    }
    animator.interpolator = null // linear unless the builder's interpolator is applied in build()
    // Added to animators, so build() applies this builder's duration and start delay.
    animators.add(animator)
    return this
}


/**
 * A null path leaves the builder unchanged. Offsets are measured from the path's start, so views
 * begin in place. For a path from (10,20) to (110,20), halfway gives translationX 50.
 */
fun AnimatorBuilder.pathRelative(path: Path?): AnimatorBuilder {
    if (path == null)
        return this
    val pathMeasure = PathMeasure(path, false)
    val pos = FloatArray(2)
    pathMeasure.getPosTan(0f, pos, null)
    val x = pos[0]
    val y = pos[1]
    return apply {
        // pos is reused on every frame; PathMeasure covers only the path's first contour.
        custom(floatArrayOf(0f, pathMeasure.length)) { views, value ->
            pathMeasure.getPosTan(value, pos, null)
            val x1 = pos[0]
            val y1 = pos[1]

            views.forEach {
                it.translationX = x1 - x
                it.translationY = y1 - y
            }
        }
    }
}

/**
 * Offsets are measured from the path's end, so views begin in place and finish at start minus end.
 */
fun AnimatorBuilder.pathReversedRelative(path: Path): AnimatorBuilder {
    val pathMeasure = PathMeasure(path, false)
    val pos = FloatArray(2)
    val length = pathMeasure.length
    pathMeasure.getPosTan(length, pos, null)
    val x = pos[0]
    val y = pos[1]
    return apply {
        custom(floatArrayOf(0f, length)) { views, value ->
            pathMeasure.getPosTan(length - value, pos, null)

            val x1 = pos[0]
            val y1 = pos[1]

            views.forEach {
                it.translationX = x1 - x
                it.translationY = y1 - y
            }
        }
    }
}

@SuppressLint("NewApi")
fun AnimatorBuilder.bounceIn(scale : Float = 1.05f) {
    // Four values give keyframes at 0, 1/3, 2/3 and the full duration; alpha is fully visible by
    // the first third.
    alpha(0f, 1f, 1f, 1f)
    scaleX(0.3f, scale, 0.9f, 1f)
    scaleY(0.3f, scale, 0.9f, 1f)
}

@SuppressLint("NewApi")
fun AnimatorBuilder.bounceOut() {
    scaleY(1f, 0.9f, 1.05f, 0.3f)
    scaleX(1f, 0.9f, 1.05f, 0.3f)
    // Mirrors bounceIn: scale eases out and alpha stays at 1 until the final third.
    alpha(1f, 1f, 1f, 0f)
}
