/*
 * Small View helpers for visibility, keyboard, geometry, animation and attach or draw events. The
 * geometry helpers read window coordinates with getLocationInWindow and subtract them, so the two
 * views need not be direct parent and child. awaitOnPreDraw and onDetachedFromWindow turn listener
 * callbacks into a suspension and a lambda.
 */
@file:JvmName("ViewExtKt")

package com.obledex.app.core.android.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import com.obledex.app.core.android.animation.ViewAnimator
import com.obledex.app.core.android.animation.pulse2
import com.obledex.app.core.utils.activity
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

val View.window: Window?
    get() = context.activity?.window

val View.activity: Activity?
    get() = context.activity

/**
 * Builds a debug label such as " #7f0a0012 app:id/title" for an app resource. An id of -1 gives
 * just " #ffffffff", since ids at or below zero skip the name lookup.
 */
fun View.idAsString(): String {
    return buildString {
        append(" #")
        append(Integer.toHexString(this@idAsString.id))
        val resourceNames = resources?.let { resources ->
            if (this@idAsString.id <= 0) {
                return@let null
            }
            return@let try {
                // The top byte picks the package: 0x7f becomes app, 0x01 becomes android, and any
                // other is asked of Resources; an id that is not found drops the name part.
                val packageName = when (this@idAsString.id and 0xff000000.toInt()) {
                    0x7f000000 -> "app"
                    0x01000000 -> "android"
                    else -> resources.getResourcePackageName(this@idAsString.id)
                }
                val type = resources.getResourceTypeName(this@idAsString.id)
                val name = resources.getResourceEntryName(this@idAsString.id)
                packageName to "$type/$name"
            } catch (e: Resources.NotFoundException) {
                null
            }
        }
        resourceNames?.let { (packageName, typeAndName) ->
            append(" ")
            append(packageName)
            append(":")
            append(typeAndName)
        }
    }
}

var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // Hiding uses GONE, so the view also gives up its layout space; INVISIBLE reads back as
        // false.
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * Fades to [alpha] (or to 0 when hiding) and sets [visibility] once the fade ends; [onFinish] runs then.
 */
fun View.animateVisibility(
    visibility: Int,
    duration: Long = 250L,
    alpha: Float = 1f,
    onFinish: (() -> Unit)? = null,
) {
    val targetAlpha = if (visibility == View.VISIBLE) alpha else 0f
    // Cancelling first fires the previous fade's cancel callback, so that listener skips setting
    // visibility and the new target wins.
    animate().cancel()
    // A view becoming visible starts from alpha 0 so it fades in; a view being hidden stays
    // visible until the fade ends.
    if (visibility == View.VISIBLE && this.visibility != View.VISIBLE) {
        this.alpha = 0f
        this.visibility = View.VISIBLE
    }
    animate().alpha(targetAlpha).setDuration(duration).setListener(object : AnimatorListenerAdapter() {
        private var cancelled = false
        override fun onAnimationCancel(animation: Animator) {
            cancelled = true
        }

        override fun onAnimationEnd(animation: Animator) {
            // animate() returns the same animator for this view, so a listener left in place would
            // run again on the next animation.
            animate().setListener(null)
            if (cancelled) return
            this@animateVisibility.visibility = visibility
            onFinish?.invoke()
        }
    })
}

fun AttributeSet.obtainStyledAttributes(
    context: Context,
    attrs: IntArray,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
): TypedArray? = context.obtainStyledAttributes(this, attrs, defStyleAttr, defStyleRes)

/**
 * Hides the keyboard for the window that holds view, which defaults to this, passing no flags.
 */
fun View.hideSoftInput(view: View = this) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun View.showSoftInput() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * The position of [child]'s top left corner in [parent]'s coordinates.
 */
fun locationInParent(child: View, parent: View): IntArray {
    // Both positions are window coordinates, so a child at (120, 300) and a parent at (20, 100)
    // give (100, 200).
    val childLocation = IntArray(2).also { child.getLocationInWindow(it) }
    val parentLocation = IntArray(2).also { parent.getLocationInWindow(it) }
    return intArrayOf(childLocation[0] - parentLocation[0], childLocation[1] - parentLocation[1])
}

@JvmName("viewLocationInParent")
fun View.locationInParent(parent: View): IntArray = locationInParent(this, parent)

fun View.boundsInParent(bounds: RectF, parent: ViewParent?) {
    // When the parent is not a View, left and top are used instead, and these are already relative
    // to the layout parent.
    val location = (parent as? View)?.let { locationInParent(this, it) } ?: intArrayOf(left, top)
    bounds.set(
        location[0].toFloat(),
        location[1].toFloat(),
        (location[0] + width).toFloat(),
        (location[1] + height).toFloat(),
    )
}

/**
 * This view's bounds in its parent's coordinates.
 */
fun View.bounds(bounds: Rect) {
    bounds.set(left, top, right, bottom)
}

/**
 * The centre of this view in its parent's coordinates.
 */
fun View.center(): PointF = PointF((left + right) * .5f, (top + bottom) * .5f)

/**
 * The translation and scale that put this view over [target], both measured in [root].
 */
fun View.mapToView(root: View, target: View): ViewToViewMapping {
    // tx and ty move this view's centre onto target's centre, and the scales match its size. A
    // 100-wide view at x 0 mapped onto a 200-wide target at x 300 gives tx 350 and scaleX 2, and a
    // zero size keeps a scale of 1.
    val location = locationInParent(this, root)
    val targetLocation = locationInParent(target, root)
    return ViewToViewMapping(
        tx = targetLocation[0] + target.width * .5f - (location[0] + width * .5f),
        ty = targetLocation[1] + target.height * .5f - (location[1] + height * .5f),
        scaleX = if (width > 0) target.width.toFloat() / width else 1f,
        scaleY = if (height > 0) target.height.toFloat() / height else 1f,
    )
}

fun View.pulse() {
    ViewAnimator(this).pulse2().animatorSet().start()
}

/**
 * The listener stays registered after detaching; action receives it so it can remove itself, and
 * it is also returned so the caller can remove it.
 */
fun View.onDetachedFromWindow(
    action: (View, View.OnAttachStateChangeListener) -> Unit
): View.OnAttachStateChangeListener {
    val listener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            action(v, this)
        }
    }
    addOnAttachStateChangeListener(listener)
    return listener
}

/**
 * Suspends until this view is about to be drawn next.
 */
suspend fun View.awaitOnPreDraw() = suspendCancellableCoroutine<Unit> { continuation ->
    val observer = viewTreeObserver
    val listener = object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
            // The captured observer can stop being alive once the view attaches, so removal then
            // goes through the view's current observer.
            if (observer.isAlive) observer.removeOnPreDrawListener(this) else viewTreeObserver.removeOnPreDrawListener(this)
            // The isActive check stops a pre-draw after cancellation from resuming the
            // continuation.
            if (continuation.isActive) continuation.resume(Unit)
            return true
        }
    }
    observer.addOnPreDrawListener(listener)
    continuation.invokeOnCancellation {
        if (observer.isAlive) observer.removeOnPreDrawListener(listener) else viewTreeObserver.removeOnPreDrawListener(listener)
    }
    // Forces a new frame so the pre-draw callback arrives even when nothing else changes.
    invalidate()
}
