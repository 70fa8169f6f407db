/*
 * Fixed debug message that the state collector logs before it resumes the view's animation.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.logging.LogFormatter

internal object PoolMatchItemViewResumingLog : (LogFormatter) -> String
{
    override fun invoke(formatter: LogFormatter) = "resuming animation"
}
