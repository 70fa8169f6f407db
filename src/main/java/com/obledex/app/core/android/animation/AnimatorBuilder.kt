package com.obledex.app.core.android.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.animation.Interpolator
import java.util.LinkedList

@SuppressLint("NewApi")
class AnimatorBuilder(val views: Array<View> = emptyArray()) {

    /**
     * Property animators created by this builder; build() gives them this builder's duration,
     * start delay and interpolator.
     */
    internal val animators: MutableList<Animator> = LinkedList()
    /**
     * Played together with this builder's own animators, keeping their own timing.
     */
    private val siblings: MutableList<Animator> = LinkedList()
    /**
     * Played one after another once the together-group ends, in the order added.
     */
    private val children: MutableList<Animator> = LinkedList()
    var duration: Long = 300L
    var startDelay: Long = 0L
    var interpolator: Interpolator? = null
    var onStart: (() -> Unit)? = null
    var onStop: (() -> Unit)? = null
    private val isEmpty: Boolean
        get() {
            return animators.isEmpty() && siblings.isEmpty() && children.isEmpty()
        }

    /**
     * Specify the start delay of this animator.
     */
    fun startDelay(startDelay: Long): AnimatorBuilder {
        if (startDelay < 0) throw IllegalArgumentException("negative startDelay not allowed")
        this.startDelay = startDelay
        return this
    }

    /**
     * Specify the duration of this animator.
     */
    fun duration(duration: Long): AnimatorBuilder {
        if (duration < 0) throw IllegalArgumentException("negative duration not allowed")
        this.duration = duration
        return this
    }

    /**
     * Specify the interpolator used for all animators in this animator builder
     */
    fun interpolator(interpolator: Interpolator?): AnimatorBuilder {
        this.interpolator = interpolator
        return this
    }

    fun delay(delay: Long, init: AnimatorBuilder.() -> Unit) {
        if (delay <= 0)
            throw IllegalArgumentException("delay must be > 0")
        // The nested builder starts from defaults (300 ms, no interpolator), not this builder's
        // settings.
        val builder = AnimatorBuilder(views)
        builder.init()
        // A nested builder that added nothing is dropped, so no empty delay step is queued.
        if (builder.isEmpty)
            return
        val set = AnimatorSet()
        // The 0..1 animator changes nothing visible and only holds the nested animation back by
        // delay ms; being a sibling, the wait starts with this builder's own animators.
        set.playSequentially(
                ValueAnimator.ofFloat(0f, 1f).apply { this.duration = delay },
                builder.build())
        siblings.add(set)
    }

    /**
     * Append a AnimatorBuilder to the parent AnimatorBuilder
     */
    fun then(views: Collection<View>, init: AnimatorBuilder.() -> Unit) {
        val builder = AnimatorBuilder(views.toTypedArray())
        builder.init()
        if (builder.isEmpty)
            return
        children.add(builder.build())
    }

    /**
     * Append a AnimatorBuilder to the parent AnimatorBuilder
     */
    fun then(views: Array<View>, init: AnimatorBuilder.() -> Unit) {
        val builder = AnimatorBuilder(views)
        builder.init()
        if (builder.isEmpty)
            return
        children.add(builder.build())
    }

    /**
     * Append a AnimatorBuilder to the parent AnimatorBuilder using the same view objects as the parent
     */
    fun then(init: AnimatorBuilder.() -> Unit) {
        val builder = AnimatorBuilder(views)
        builder.init()
        if (builder.isEmpty)
            return
        children.add(builder.build())
    }

    /**
     * Append an array of animator to the parent AnimatorBuilder
     */
    fun then(vararg animators: Animator) {
        // Added as given; this builder's duration and interpolator are not applied to them.
        animators.forEach {
            children.add(it)
        }
    }

    /**
     * Play an array of views using the specified action lambda at the same time as the parent AnimatorBuilder
     */
    fun play(views: Array<View>, init: AnimatorBuilder.() -> Unit) {
        val builder = AnimatorBuilder(views)
        builder.init()
        if (builder.isEmpty)
            return
        siblings.add(builder.build())
    }

    /**
     * Play an array of animator at the same time as the parent AnimatorBuilder
     */
    fun play(vararg animators: Animator) {
        animators.forEach { siblings.add(it) }
    }

    /**
     * Animate a given property
     */
    fun property(propertyName: String, vararg values: Float): AnimatorBuilder {
        // Throws even for a nested then(init) or play, when the views it inherited or was given
        // are empty.
        if (views.isEmpty())
            throw IllegalArgumentException("no views provided for animation")
        views.forEach {
            animators.add(ObjectAnimator.ofFloat(it, propertyName, *values))
        }
        return this
    }

    /**
     * Set the start listener of the built animator
     */
    fun onStart(action: () ->Unit): AnimatorBuilder {
        onStart = action
        return this
    }

    /**
     * Set the end listener of the built animator
     */
    fun onStop(action: () ->Unit): AnimatorBuilder {
        onStop = action
        return this
    }

    internal fun build(): Animator {
        if (isEmpty)
            // No listener is attached here, so onStart and onStop never fire for an empty builder.
            return AnimatorSet() // Empty animation

        animators.forEach {
            it.startDelay = startDelay
            it.duration = duration
            // A null interpolator leaves each animator's current one in place.
            interpolator?.also { interpolator ->
                it.interpolator = interpolator
            }
        }

        val sync = when {
            siblings.isEmpty() && animators.isEmpty() -> null
            // A single animator is used directly rather than wrapped in another set.
            siblings.isEmpty() && animators.size == 1 -> animators.first()
            animators.isEmpty() && siblings.size == 1 -> siblings.first()
            else -> {
                val setTogether1 = AnimatorSet()
                setTogether1.playTogether(animators + siblings)
                setTogether1
            }
        }

        val set = AnimatorSet()
        if (sync == null) {
            set.playSequentially(children)
        } else {
            set.playSequentially(ArrayList<Animator>(children.size + 1).apply {
                add(sync)
                addAll(children)
            })
        }

        // The listener sits on the outer sequence, so onStart fires when the first step starts and
        // onStop after the last child ends. The callbacks are read when they fire, so a later
        // reassignment still applies.
        if (onStart != null || onStop != null) {
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@AnimatorBuilder.onStop?.invoke()
                }

                override fun onAnimationStart(animation: Animator) {
                    this@AnimatorBuilder.onStart?.invoke()
                }
            })
        }
        return set
    }

}
