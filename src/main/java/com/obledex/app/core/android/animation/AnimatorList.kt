/*
 * Starts each animator as soon as it is added and keeps it so that clear can cancel them all
 * together.
 */
package com.obledex.app.core.android.animation

import android.animation.Animator

class AnimatorList {

    private val list: ArrayList<Animator> = ArrayList()

    fun play(animator: Animator) {
        list.add(animator)
        animator.start()
    }

    fun clear() {
        list.forEach { animator -> animator.cancel() }
        list.clear()
    }

}
