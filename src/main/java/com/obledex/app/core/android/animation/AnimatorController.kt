/*
 * Starts, pauses, resumes or cancels a fixed set of animators so that they run only while
 * animation is requested, the view is attached to a window and the lifecycle is resumed. The
 * view's attach listener and a lifecycle observer, which is added on attach and removed on detach,
 * both feed update. The animate call feeds it too. Update merges these three inputs with the
 * stored state and acts only when one of them changes. After every change, listener receives the
 * new state.
 */
package com.obledex.app.core.android.animation

import android.animation.Animator
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.utils.lifecycleOwner

class AnimatorController(view: View, vararg animators: Animator) {

    private val animators = animators

    private var lifecycle: Lifecycle? = null
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        update(lifecycleEvent = event)
    }

    private var animate: Boolean = false
    private var isAttachedToWindow: Boolean = false
    private var lifecycleEvent: Lifecycle.Event? = null

    /**
     * This owner is read each time observeLifecycle runs, so changing it while the view is
     * attached only takes effect after the next attach.
     */
    var lifecycleOwner: LifecycleOwner? = view.context.lifecycleOwner

    var listener: ((animate: Boolean, isAttachedToWindow: Boolean, lifecycleEvent: Lifecycle.Event?) -> Unit)? = null

    fun isAnimating(): Boolean = animate

    fun animate(animate: Boolean) {
        update(animate = animate)
    }

    private fun update(animate: Boolean = this.animate, isAttachedToWindow: Boolean = this.isAttachedToWindow, lifecycleEvent: Lifecycle.Event? = this.lifecycleEvent) {
        // Repeating a call with unchanged values does nothing, and the listener is not invoked.
        if (this.animate != animate || this.isAttachedToWindow != isAttachedToWindow || this.lifecycleEvent != lifecycleEvent) {
            when {
                // Cancelling takes priority over pausing, so detaching, turning animation off or
                // ON_DESTROY resets both flags, and a later ON_RESUME calls start again from the
                // beginning.
                isStarted && (isAttachedToWindow == false || animate == false || lifecycleEvent == Lifecycle.Event.ON_DESTROY) -> {
                    cancel()
                }
                // Any event other than ON_RESUME, such as ON_PAUSE or ON_STOP, pauses animators
                // that are running.
                isStarted && isPaused == false && lifecycleEvent != Lifecycle.Event.ON_RESUME -> {
                    pause()
                }
                animate && isAttachedToWindow && lifecycleEvent == Lifecycle.Event.ON_RESUME -> {
                    if (isPaused) {
                        resume()
                    } else {
                        start()
                    }
                }
            }
            // The new values are stored only after acting, so the branches above compare the
            // incoming values with the isStarted and isPaused flags left by earlier actions.
            this.animate = animate
            this.isAttachedToWindow = isAttachedToWindow
            this.lifecycleEvent = lifecycleEvent
            listener?.invoke(animate, isAttachedToWindow, lifecycleEvent)
        }
    }

    private var isStarted: Boolean = false
    private var isPaused: Boolean = false

    private fun cancel() {
        isStarted = false
        isPaused = false
        animators.forEach { animator ->
            animator.cancel()
        }

    }

    private fun start() {
        isStarted = true
        isPaused = false
        animators.forEach { animator ->
            animator.start()
        }
    }

    private fun pause() {
        isPaused = true
        animators.forEach { animator ->
            animator.pause()
        }
    }

    private fun resume() {
        isPaused = false
        animators.forEach { animator ->
            animator.resume()
        }
    }

    init {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

            override fun onViewAttachedToWindow(view: View) {
                update(isAttachedToWindow = true)
                observeLifecycle()
            }

            override fun onViewDetachedFromWindow(view: View) {
                update(isAttachedToWindow = false)
                lifecycle?.also {
                    it.removeObserver(lifecycleObserver)
                }
            }

        })

        // The attach listener fires only for later changes, so a view that is already attached is
        // handled here.
        update(isAttachedToWindow = view.isAttachedToWindow)
        if (view.isAttachedToWindow) observeLifecycle()
    }

    private fun observeLifecycle() {
        lifecycleOwner?.lifecycle?.also { _lifecycle ->
            lifecycle = _lifecycle
            _lifecycle.addObserver(lifecycleObserver)
        }
    }

}
