/*
 * Adds a one-time end callback to a ViewPropertyAnimator; the listener removes itself before
 * calling back, so later runs won't repeat it.
 */
package com.obledex.app.core.android.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.doOnEnd(callback: () -> Unit): ViewPropertyAnimator {
    setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            setListener(null)
            callback()
        }
    })
    return this
}
