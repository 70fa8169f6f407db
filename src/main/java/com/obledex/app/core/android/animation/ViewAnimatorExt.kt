/*
 * Preset scale and alpha keyframe runs added to a ViewAnimator; each value list is spread evenly
 * over its duration, and only pulse2 returns the builder.
 */
package com.obledex.app.core.android.animation

fun ViewAnimator.pulse2() = apply {
    this@pulse2.scaleY(1f, 0.8f, 1.2f, 0.9f, 1.1f, 1.0f)
    this@pulse2.scaleX(1f, 0.8f, 1.2f, 0.9f, 1.1f, 1.0f)
}

fun ViewAnimator.bounceIn(scale: Float = 1.05f) {
    alpha(0f, 1f, 1f, 1f)
    scaleX(0.3f, scale, 0.9f, 1f)
    scaleY(0.3f, scale, 0.9f, 1f)
}

fun ViewAnimator.bounceOut() {
    scaleY(1f, 0.9f, 1.05f, 0.3f)
    scaleX(1f, 0.9f, 1.05f, 0.3f)
    alpha(1f, 1f, 1f, 0f)
}
