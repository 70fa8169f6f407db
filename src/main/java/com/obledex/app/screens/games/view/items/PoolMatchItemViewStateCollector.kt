/*
 * Follows lifecycle states and pauses or resumes the view's current animation, logging before each
 * action. When the view holds no animation, the call is skipped.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.android.lifecycle.EloLifecyle
import kotlinx.coroutines.flow.FlowCollector

private class PoolMatchItemViewStateCollector(private val view: PoolMatchItemView) : FlowCollector<EloLifecyle.State>
{
    override suspend fun emit(state: EloLifecyle.State)
    {
        // Only Resumed resumes the animation; every other state pauses it.
        if (state == EloLifecyle.State.Resumed)
        {
            view.logger.debug(marker = view.marker, message = PoolMatchItemViewResumingLog)
            view.animation?.resume()
        }
        else
        {
            view.logger.debug(marker = view.marker, message = PoolMatchItemViewPausingLog)
            view.animation?.pause()
        }
    }
}
