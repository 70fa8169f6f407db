package com.obledex.app.core.android.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import com.obledex.app.ui.foundation.R

/**
 * This class will work applying an alpha animation when transitioning between visible & non visible states.
 * This functions like a normal visibility setting and allows setting to View.VISIBLE, View.INVISIBLE & View.GONE.
 */
class VisibilityTransitionManager @JvmOverloads constructor(
    private val duration: Long = 300L
) {
    /**
     * Change the visibility of this view to one of INVISIBLE, VISIBLE or GONE, but apply fade animation
     * while doing so (transitions from visible to non visible o vice versa).
     *
     * If duration of the fade animation was set to 0, it will function as setVisibility would do.
     */
    fun visibility(
        view: View, visibility: Int, duration: Long = this.duration,
        startDelay: Long = 0L, callback: (() -> Unit)? = null
    ) {
        // INVISIBLE and GONE both fade to 0. Only VISIBLE fades to 1.
        val targetAlpha = if(visibility == View.VISIBLE) 1f else 0f
        // Animate only when there is a duration and something would change. Otherwise the state is
        // applied at once.
        if(duration > 0 && (view.visibility != visibility || view.alpha != targetAlpha)) {
            // The animator lives in the view's tag, so a new call cancels a running fade and
            // reuses it. Its listeners are dropped first so cancel() does not run the old onAnimationEnd.
            var animator = getAnimator(view)?.apply { removeAllListeners(); cancel() }
            if(animator == null) {
                animator = ObjectAnimator.ofFloat(view, "alpha", targetAlpha)
            }
            setAnimator(view, animator)
            // A single value makes the fade start from the view's current alpha.
            animator.setFloatValues(targetAlpha)
            animator.setCurrentPlayTime(0)
            animator.setDuration(duration)
            animator.startDelay = startDelay
            animator.addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // Showing happens at the start so the fade-in can be seen. Hiding waits for
                    // the end so the fade-out can be seen.
                    if(visibility == View.VISIBLE && view.visibility != View.VISIBLE) {
                        view.visibility = View.VISIBLE
                    }
                }
                override fun onAnimationEnd(animation: Animator) {
                    if(view.visibility != visibility) {
                        view.visibility = visibility
                    }
                    callback?.invoke()
                }
            })
            animator.start()
        } else {
            // Cancelling first stops a pending fade from overwriting the state set here; its
            // listeners are dropped first so cancel() does not run the old onAnimationEnd.
            getAnimator(view)?.apply { removeAllListeners(); cancel() }
            view.visibility = visibility
            view.alpha = targetAlpha
        }
    }

    /**
     * Make this view visible, but show an animation while doing so
     */
    fun visible(view: View) {
        visibility(view, View.VISIBLE)
    }

    /**
     * Make this list of views visible, but show an animation while doing so
     */
    fun visible(vararg views: View) {
        views.forEach(::visible)
    }

    /**
     * Make this view invisible, but show an animation; the view stays there (still reserves space).
     */
    fun invisible(view: View) {
        visibility(view, View.INVISIBLE)
    }

    /**
     * Make this list of views invisible, but show an animation; the views stay there (still reserve space).
     */
    fun invisible(vararg views: View) {
        views.forEach(::invisible)
    }

    /**
     * Hide this view, but show an animation. The view isn't drawn when gone.
     */
    fun gone(view: View) {
        visibility(view, View.GONE)
    }

    /**
     * Hide these views, but show an animation. The views aren't drawn when gone.
     */
    fun gone(vararg views: View) {
        views.forEach(::gone)
    }

    /**
     * Make this view appear in the UI by making it invisible first and then fading it in.
     */
    fun appear(view: View) {
        // Forcing INVISIBLE makes the state differ, so a fade starts from the current alpha.
        view.visibility = View.INVISIBLE
        visible(view)
    }

    /**
     * Make this view disappear in the UI with an animation.
     */
    fun disappear(view: View, callback: () -> Unit) {
        visibility(view, View.GONE, callback = callback)
    }

    private fun getAnimator(animatorView: View): ObjectAnimator? = animatorView.getTag(R.id.visibility_transition_animator) as? ObjectAnimator

    private fun setAnimator(animatorView: View, value: ObjectAnimator?) = animatorView.setTag(R.id.visibility_transition_animator, value)
}
