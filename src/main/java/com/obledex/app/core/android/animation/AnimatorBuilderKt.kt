@file:JvmName("AnimatorBuilderKt")

package com.obledex.app.core.android.animation

import android.animation.Animator
import android.view.View

/**
 * Configure the current AnimatorBuilder using the specified [init] action and return the animator set
 */
fun animate(views: Collection<View>, init: AnimatorBuilder.() -> Unit): Animator {
    // The returned animator is not started; if init adds nothing, it is an empty AnimatorSet.
    val builder = AnimatorBuilder(views.toTypedArray())
    builder.init()
    return builder.build()
}

/**
 * Configure the current AnimatorBuilder using the specified [init] action and return the animator set
 */
fun animate(views: Array<View>, init: AnimatorBuilder.() -> Unit): Animator {
    val builder =  AnimatorBuilder(views)
    builder.init()
    return builder.build()
}
