/*
 * Starts the animation that matches a match state. Available and Dummy reset the view and play the
 * new or idle animation, depending on age. Busy plays the busy animation. Joined and Assigned play
 * the end animation. Any other state does nothing.
 */
package com.obledex.app.screens.games.view.items

import android.view.View
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.utils.EloClock
import com.obledex.app.screens.games.model.PoolMatchItem

private class PoolMatchItemViewPlayAnimation(
    private val state: PoolMatchItem.State,
    private val view: PoolMatchItemView
) : () -> Unit
{
    override fun invoke()
    {
        if (state is PoolMatchItem.State.Available || state is PoolMatchItem.State.Dummy)
        {
            // Hides the loading indicator before the view is reset so it does not show over the
            // animation.
            view.progressIndicator.animateVisibility(View.GONE)
            view.resetAll()

            // Items created within the last 5 seconds get the "new" animation
            if (EloClock.currentTimeMillis() - state.timestamp < 5000L)
            {
                // For example, a timestamp 3000 ms old gives 3000 < 5000, so this animation plays;
                // an age of exactly 5000 ms plays idle.
                view.playNewAnimation()
            }
            else
            {
                view.playIdleAnimation()
            }
        }
        else if (state is PoolMatchItem.State.Busy)
        {
            // The progress indicator is left as it is here, unlike in the other branches.
            view.playBusyAnimation()
        }
        else if (state is PoolMatchItem.State.Joined || state is PoolMatchItem.State.Assigned)
        {
            view.progressIndicator.animateVisibility(View.GONE)
            view.playEndAnimation(state)
        }
    }
}
