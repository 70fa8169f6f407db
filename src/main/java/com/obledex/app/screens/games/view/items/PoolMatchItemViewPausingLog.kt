/*
 * Fixed debug message that the state collector logs before it pauses the view's animation.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.logging.LogFormatter

internal object PoolMatchItemViewPausingLog : (LogFormatter) -> String
{
    override fun invoke(formatter: LogFormatter) = "pausing animation"
}
