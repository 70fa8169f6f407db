/*
 * Builds Android AnimatorSets for views from chained calls: property, keyframe and custom calls
 * append animators that later play together under one duration, delay, interpolator and repeat
 * setting. Builders made by thenAnimate play one after another once this group ends, while those
 * from andAnimate and delay2 play alongside it. Nothing runs until animatorSet() is called and its
 * result is started.
 */
package com.obledex.app.core.android.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View
import android.view.animation.Interpolator
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class ViewAnimator(vararg val views: View) {

    /**
     * Holds one animator per view for each property call, so scale(...) on two views adds four.
     */
    private val animators = mutableListOf<Animator>()
    /**
     * These run in order after this group ends.
     */
    private val children = mutableListOf<ViewAnimator>()
    /**
     * These run at the same time as this group.
     */
    private val siblings = mutableListOf<ViewAnimator>()
    var delay = 0L
    /**
     * Set on the whole group, so it overrides each listed animator's own duration.
     */
    var duration = 300L
    var interpolator: Interpolator? = null
    var repeatCount = 0
    var repeatMode = ObjectAnimator.RESTART

    /**
     * These fire for this builder's own group only, not for its siblings or children; the cancel
     * callback calls neither.
     */
    var onStart: (() -> Unit)? = null
    var onStop: (() -> Unit)? = null

    fun repeatCount(repeatCount: Int): ViewAnimator {
        this.repeatCount = repeatCount
        return this
    }

    fun repeatMode(repeatMode: Int): ViewAnimator {
        this.repeatMode = repeatMode
        return this
    }

    fun alpha(vararg values: Float) =
            property("alpha", *values)

    fun translationX(vararg values: Float) =
            property("translationX", *values)

    fun translationY(vararg values: Float) =
            property("translationY", *values)

    fun rotationX(vararg values: Float) =
            property("rotationX", *values)

    fun left(vararg values: Int) =
            property("left", *values)

    fun right(vararg values: Int) =
            property("right", *values)

    fun scaleX(vararg values: Float) =
            property("scaleX", *values)

    fun scaleY(vararg values: Float) =
            property("scaleY", *values)

    fun scale(vararg values: Float) =
            property("scaleX", *values).property("scaleY", *values)

    fun rotation(vararg rotation: Float) =
            property("rotation", *rotation)

    /**
     * Translates the views relative to the path's start point, so they begin where they stand. For
     * a straight path from (10,10) to (40,50) with length 50, distance 25 gives the point (25,30)
     * and a shift of (15,20). A null path adds nothing.
     */
    fun pathRelative(path: Path?): ViewAnimator {
        if (path == null)
            return this

        val measure = PathMeasure(path, false)
        val coords = FloatArray(2)

        measure.getPosTan(0f, coords, null)

        val x = coords[0]
        val y = coords[1]

        return custom(floatArrayOf(0f, measure.length)) { dist ->
            measure.getPosTan(dist, coords, null)
            val px = coords[0]
            val py = coords[1]

            views.forEach { view ->
                view.translationX = px - x
                view.translationY = py - y
            }
        }
    }

    /**
     * Walks the path from end to start, with offsets taken from the end point, so the views finish
     * shifted by start minus end.
     */
    fun pathReversedRelative(path: Path): ViewAnimator {
        val measure = PathMeasure(path, false)
        val coords = FloatArray(2)

        val len = measure.length

        measure.getPosTan(len, coords, null)

        val x = coords[0]
        val y = coords[1]

        return custom(floatArrayOf(0f, len)) { dist ->
            measure.getPosTan(len - dist, coords, null)
            val px = coords[0]
            val py = coords[1]

            views.forEach { view ->
                view.translationX = px - x
                view.translationY = py - y
            }
        }
    }

    /**
     * Adds one animator that is not tied to any view; each frame's value goes to action.
     */
    fun custom(values: FloatArray, action: (Float) -> Unit): ViewAnimator {
        val listener = ValueAnimator.AnimatorUpdateListener { action.invoke(it.animatedValue as Float) }
        ValueAnimator.ofFloat(*values).apply {
            addUpdateListener(listener)
            interpolator = null
            animators += this
        }
        return this
    }

    fun custom(values: IntArray, action: (Int) -> Unit): ViewAnimator {
        // Values are animated as floats and rounded on each frame, so 2.5 is reported as 3.
        val listener = ValueAnimator.AnimatorUpdateListener { action.invoke((it.animatedValue as Float).roundToInt()) }
        ValueAnimator.ofFloat(*values.map { it.toFloat() }.toFloatArray()).apply {
            addUpdateListener(listener)
            animators += this
        }
        return this
    }

    fun custom(values: LongArray, action: (Long) -> Unit): ViewAnimator {
        val listener = ValueAnimator.AnimatorUpdateListener { action.invoke((it.animatedValue as Float).roundToLong()) }
        ValueAnimator.ofFloat(*values.map { it.toFloat() }.toFloatArray()).apply {
            addUpdateListener(listener)
            animators += this
        }
        return this
    }

    fun keyframes(propertyName: String, vararg keyframes: Keyframe): ViewAnimator {
        val pvh = PropertyValuesHolder.ofKeyframe(propertyName, *keyframes)
        views.forEach { view -> animators += ObjectAnimator.ofPropertyValuesHolder(view, pvh) }
        return this
    }

    fun interpolator(interpolator: Interpolator?): ViewAnimator {
        this.interpolator = interpolator
        return this
    }

    fun duration(duration: Long): ViewAnimator {
        this.duration = duration
        return this
    }

    fun onStart(action: () -> Unit): ViewAnimator {
        this.onStart = action
        return this
    }

    fun onStop(action: () -> Unit): ViewAnimator {
        this.onStop = action
        return this
    }

    fun property(propertyName: String, vararg values: Float): ViewAnimator {
        views.forEach { view -> animators += ObjectAnimator.ofFloat(view, propertyName, *values) }
        return this
    }

    private fun property(propertyName: String, vararg values: Int): ViewAnimator {
        views.forEach { view -> animators += ObjectAnimator.ofInt(view, propertyName, *values) }
        return this
    }

    /**
     * The child inherits nothing, so it starts with 300 ms and no interpolator; action configures
     * it before it is queued.
     */
    fun thenAnimate(views: Collection<View>, action: ViewAnimator.() -> Unit) {
        val viewAnimator = ViewAnimator(*views.toTypedArray()).also(action)
        children += viewAnimator
    }

    fun thenAnimate(vararg views: View, action: ViewAnimator.() -> Unit) {
        val viewAnimator = ViewAnimator(*views).also(action)
        children += viewAnimator
    }

    /**
     * Duration and interpolator are copied before action runs, so action may override them; later
     * changes here don't reach the sibling, and delay is not copied.
     */
    fun andAnimate(vararg views: View, action: ViewAnimator.() -> Unit) {
        val viewAnimator = ViewAnimator(*views)
        siblings += viewAnimator
        viewAnimator.duration = duration
        viewAnimator.interpolator = interpolator
        action.invoke(viewAnimator)
    }

    /**
     * Adds a sibling with no views that only lasts timeout ms, so anything action chains with
     * thenAnimate starts timeout ms after this group: delay2(500) { thenAnimate(v) { alpha(0f, 1f)
     * } } fades v in after half a second.
     */
    fun delay2(timeout: Long, action: ViewAnimator.() -> Unit) {
        val viewAnimator1 = ViewAnimator()
        viewAnimator1.animators += ValueAnimator.ofFloat(0f, 1f).also { it.duration = timeout }
        viewAnimator1.duration = timeout
        siblings += viewAnimator1
        action.invoke(viewAnimator1)
    }

    /**
     * With children, this plays this group (with its siblings) first, then each child's whole set
     * in the order added.
     */
    fun animatorSet(): AnimatorSet {
        return if (children.isEmpty()) {
            thisAnimatorSet()
        } else {
            val animators: MutableList<Animator> = ArrayList<Animator>().apply {
                this += thisAnimatorSet()
                this += children.map { it.animatorSet() }
            }
            AnimatorSet().apply { playSequentially(animators) }
        }
    }
    /**
     * On each call, this rewrites the repeat settings onto every listed animator and clears each
     * animator's interpolator, so the group's interpolator, if any, is the only one used.
     */
    private fun thisAnimatorSet(): AnimatorSet {
        return AnimatorSet().apply {
            animators.forEach { animator: Animator ->
                if (animator is ValueAnimator) {
                    animator.repeatCount = repeatCount
                    animator.repeatMode = repeatMode
                }
                animator.interpolator = null
            }
            playTogether(animators)
            duration = this@ViewAnimator.duration
            startDelay = delay
            interpolator = this@ViewAnimator.interpolator
            // The listener is attached to the inner set, before siblings are wrapped around it.
            if (onStart != null || onStop != null) {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        onStop?.invoke()
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                        onStart?.invoke()
                    }

                })
            }
        }.let {
            // This group and each sibling's whole set are wrapped so they play together.
            if (siblings.isEmpty()) {
                it
            } else {
                mutableListOf<Animator>().apply {
                    add(it)
                    siblings.mapTo(this) { sibling -> sibling.animatorSet() }
                }.let { animators ->
                    AnimatorSet().apply { playTogether(animators) }
                }
            }
        }
    }
}
