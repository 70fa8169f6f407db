/*
 * Edge-effect factory that replaces the overscroll glow with a bounce. Pulls shift the
 * RecyclerView's translationY in proportion to its width, and a release or a fling starts a spring
 * animation back to zero. Each edge effect holds its own SpringAnimation, and any new pull cancels
 * it. isFinished is false while that animation runs, and draw draws nothing, so the only visible
 * effect is the translation.
 */
package com.obledex.app.core.android.recyclerview

import android.graphics.Canvas
import android.widget.EdgeEffect
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.recyclerview.widget.RecyclerView

class BounceEdgeEffectFactory : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(recyclerView: RecyclerView, direction: Int): EdgeEffect {
        return object : EdgeEffect(recyclerView.context) {
            var translationAnim: SpringAnimation? = null

            override fun onPull(deltaDistance: Float) {
                super.onPull(deltaDistance)
                handlePull(deltaDistance)
            }

            override fun onPull(deltaDistance: Float, displacement: Float) {
                super.onPull(deltaDistance, displacement)
                handlePull(deltaDistance)
            }

            private fun handlePull(deltaDistance: Float) {
                // A pull at the bottom edge moves the list up (negative), and a pull at the top
                // moves it down.
                val sign = if (direction == RecyclerView.EdgeEffectFactory.DIRECTION_BOTTOM) -1 else 1
                // For example, width 1000, delta 0.1 and magnitude 0.2 move the list by 20 px.
                val translationYDelta = sign * recyclerView.width * deltaDistance * OVERSCROLL_TRANSLATION_MAGNITUDE
                recyclerView.translationY += translationYDelta
                // Cancelling the spring keeps it from pulling against the finger while the pull
                // goes on.
                translationAnim?.cancel()
            }

            override fun onRelease() {
                super.onRelease()
                // The spring starts only if the list is actually displaced.
                if (recyclerView.translationY != 0f) {
                    translationAnim = createAnim().apply { start() }
                }
            }

            override fun onAbsorb(velocity: Int) {
                super.onAbsorb(velocity)
                val sign = if (direction == RecyclerView.EdgeEffectFactory.DIRECTION_BOTTOM) -1 else 1
                // The fling velocity is scaled by half, so a velocity of 2000 at the bottom edge
                // gives a start velocity of -1000.
                val translationVelocity = sign * velocity * FLING_TRANSLATION_MAGNITUDE
                translationAnim?.cancel()
                translationAnim = createAnim()
                    .setStartVelocity(translationVelocity)
                    .apply { start() }
            }

            override fun isFinished(): Boolean {
                // If no animation has been created, the effect counts as finished.
                return translationAnim?.isRunning?.not() ?: true
            }

            override fun draw(canvas: Canvas): Boolean {
                return false
            }

            private fun createAnim(): SpringAnimation {
                return SpringAnimation(recyclerView, SpringAnimation.TRANSLATION_Y)
                    .setSpring(
                        SpringForce()
                            .setFinalPosition(0f)
                            .setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY)
                            .setStiffness(SpringForce.STIFFNESS_LOW)
                    )
            }
        }
    }
}
