/*
 * Paints a translucent vertical gradient behind the card stack, built from the top and bottom
 * cards' background colors, and cross-fades to a new gradient when those cards or colors change.
 * updateCards builds four color stops. The first gradient is installed at once; later ones are set
 * as gradientTransition and faded in by transitionAnimator over 750 ms. draw blends base and
 * target by transition, and when the animation ends the blended stops become the new base.
 * updateStackVisibility sets alpha, which scales the whole overlay, and schedules a delayed system
 * UI change when alpha reaches or leaves 1. destroy cancels the pending job and both animators and
 * drops the card references.
 */
package com.obledex.app.core.components.cardstack.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.view.Window

import androidx.core.graphics.ColorUtils

import com.obledex.app.core.android.view.window

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

class CardStackViewBackgroundGradient(
    private val view: CardStackView,
    private val cardOverlap: Int
) : KoinComponent {

    private val duration = 750L
    private val window: Window? = view.window
    private val paint = Paint()

    /**
     * Pending delayed system UI update; it is cancelled and replaced on each new trigger, so only
     * the latest one applies.
     */
    private var updateSystemUiVisibility: Job? = null

    private var gradient: LinearGradient? = null
    private var gradientTransition: LinearGradient? = null
    /**
     * Stop colors are kept next to each gradient so onAnimationEnd can blend them stop by stop.
     */
    private var gradientColors: IntArray? = null
    private var gradientTransitionColors: IntArray? = null

    private var topCard: View? = null
    /**
     * The last applied colors let updateCards skip rebuilding when neither the cards nor their
     * colors changed.
     */
    private var topCardBackgroundColor: Int = 0
    private var bottomCard: View? = null
    private var bottomCardBackgroundColor: Int = 0

    /**
     * The equality guard avoids redundant invalidations; every real change redraws through draw.
     */
    private var alpha = 0f
        set(value) {
            if (field == value) return
            field = value
            view.invalidate()
        }

    /**
     * Cross-fade progress from 0 to 1; draw weights the base by 1 - transition and the target by
     * transition.
     */
    private var transition: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            view.invalidate()
        }

    private val alphaAnimator = ValueAnimator().apply {
        addUpdateListener { animator ->
            alpha = animator.animatedValue as Float
        }
    }

    private val transitionAnimator = ValueAnimator().apply {
        addUpdateListener { animator ->
            transition = animator.animatedValue as Float
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // ValueAnimator also calls this after cancel, so an interrupted fade is baked in: at
            // transition 0.4 each stop becomes 60% old and 40% new. A fade that completes gives
            // exactly the target colors.
            override fun onAnimationEnd(animation: Animator) {
                val colors1 = gradientColors
                val colors2 = gradientTransitionColors
                // At transition 0 (cancelled before any frame) the base is kept and the target is
                // discarded.
                if (transition != 0f && colors1 != null && colors2 != null) {
                    val colors = IntArray(4)
                    for (i in 0 until 4) {
                        val color1 = colors1[i]
                        val color2 = colors2[i]
                        val color = ColorUtils.blendARGB(color1, color2, transition)
                        colors[i] = color
                    }
                    gradient = createGradient(colors)
                    gradientColors = colors
                }
                gradientTransition = null
                transition = 0f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    fun destroy() {
        updateSystemUiVisibility?.cancel()
        topCard = null
        bottomCard = null
        alphaAnimator.cancel()
        transitionAnimator.cancel()
    }

    /**
     * Only crossings into or out of full visibility reach the system UI step: 0.3 to 0.5 returns
     * at the check below, while 0.9 to 1 or 1 to 0.8 schedules an update.
     */
    internal fun updateStackVisibility(newValue: Float) {
        if (newValue == alpha) return
        val previousAlpha = alpha
        alpha = newValue

        if (previousAlpha != 1f && newValue != 1f) return

        updateSystemUiVisibility?.cancel()
        // After the 125 ms delay, the value is read from view.stackVisibility rather than
        // newValue, so the state at that moment decides.
        updateSystemUiVisibility = view.coroutineScope.launch(Dispatchers.Main) {
            delay(125L)
            // 1024: layout fullscreen; 9216: layout fullscreen with light status bar
            window?.decorView?.systemUiVisibility = if (view.stackVisibility == 1f) 1024 else 9216
        }
    }

    internal fun updateCards(newTopCard: View?, newBottomCard: View?) {
        // A view that is not a CardStackChild, or a null view, counts as gray.
        val newTopCardCardBackgroundColor =
            (newTopCard as? CardStackChild)?.cardBackgroundColor ?: Color.GRAY
        val newBottomCardCardBackgroundColor =
            (newBottomCard as? CardStackChild)?.cardBackgroundColor ?: Color.GRAY
        if (topCard == newTopCard && bottomCard == newBottomCard &&
            topCardBackgroundColor == newTopCardCardBackgroundColor && bottomCardBackgroundColor == newBottomCardCardBackgroundColor) {
            return
        }
        topCard = newTopCard
        topCardBackgroundColor = newTopCardCardBackgroundColor
        bottomCard = newBottomCard
        bottomCardBackgroundColor = newBottomCardCardBackgroundColor

        // The stops run down the view: darkened bottom-card color, bottom-card color, top-card
        // color, darkened top-card color.
        val colors = intArrayOf(
            com.obledex.app.core.ColorUtils.darken(newBottomCardCardBackgroundColor, 0.6f),
            newBottomCardCardBackgroundColor,
            newTopCardCardBackgroundColor,
            com.obledex.app.core.ColorUtils.darken(newTopCardCardBackgroundColor, 0.6f)
        )

        val newGradient = createGradient(colors)

        if (gradient == null) {
            gradient = newGradient
            gradientColors = colors
        } else {
            // Cancel must come before the new target is stored. Its onAnimationEnd blends the
            // current base with the previous target and then clears gradientTransition, which
            // would wipe a target assigned earlier.
            transitionAnimator.cancel()
            gradientTransition = newGradient
            gradientTransitionColors = colors

            startTransition()
        }
    }

    /**
     * Spans the view's current height. The second stop is (offset + overlap) / height * 1.1,
     * capped at 1, so with height 2000, offset 300 and overlap 100 it sits at 0.22.
     */
    private fun createGradient(colors: IntArray): LinearGradient {
        val end = view.height.toFloat()
        val overlap = cardOverlap
        val offset = view.layout.expandedOffset(0)
        return LinearGradient(
            0f, 0f, 0f, end,
            colors, floatArrayOf(
                0f,
                min(1f, (offset + overlap) / end * 1.1f),
                0.7f,
                1f
            ), Shader.TileMode.CLAMP
        )
    }

    /**
     * Each transition restarts from 0, even when a previous one was cancelled part way.
     */
    private fun startTransition() {
        transitionAnimator.setFloatValues(0f, 1f)
        transitionAnimator.duration = duration
        transitionAnimator.currentPlayTime = 0
        transitionAnimator.start()
    }

    /**
     * Draws nothing until a gradient exists or while alpha is 0 or below.
     */
    internal fun draw(canvas: Canvas) {
        val gradient = gradient ?: return
        if (alpha <= 0f) return

        val count = canvas.save()
        try {
            // When fully visible and not fading, painting is clipped to the area down to the
            // bottom card's top plus the overlap.
            if (alpha >= 1f && gradientTransition == null) {
                val bottom = ceil(bottomCard?.y ?: 0f).toInt()
                canvas.clipRect(0, 0, canvas.width, bottom + cardOverlap)
            }

            // Peak opacity is 70%. With alpha 1 and transition 0.25 the base gets 134 and the
            // target 45 of 255.
            paint.alpha = (alpha * 0.7f * (1f - transition) * 255f).roundToInt()
            paint.shader = gradient
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)

            // Returning here still runs finally, so the canvas is always restored.
            val gradientTransition = gradientTransition ?: return
            paint.alpha = (alpha * 0.7f * transition * 255f).roundToInt()
            paint.shader = gradientTransition
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        } finally {
            canvas.restoreToCount(count)
        }
    }
}
