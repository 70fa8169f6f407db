/*
 * Builds an Animator for the given views by applying the init block to a ViewAnimator.
 */
package com.obledex.app.core.android.animation

import android.animation.Animator
import android.view.View

inline fun viewAnimator(vararg views: View, init: ViewAnimator.() -> Unit): Animator {
    return ViewAnimator(*views).also { animator ->
        animator.init()
    }.animatorSet()
}
