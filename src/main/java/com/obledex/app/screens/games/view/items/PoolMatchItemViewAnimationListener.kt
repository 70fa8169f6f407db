/*
 * Clears the view's stored animation when an animation ends, so later pause and resume calls have
 * nothing to act on; the other callbacks do nothing.
 */
package com.obledex.app.screens.games.view.items

import android.animation.Animator

class PoolMatchItemViewAnimationListener(private val view: PoolMatchItemView) : Animator.AnimatorListener
{
    // CALLBACKS
    override fun onAnimationStart(animator: Animator)
    {

    }

    override fun onAnimationEnd(animator: Animator)
    {
        view.animation = null
    }

    override fun onAnimationCancel(animator: Animator)
    {

    }

    override fun onAnimationRepeat(animator: Animator)
    {

    }
}
