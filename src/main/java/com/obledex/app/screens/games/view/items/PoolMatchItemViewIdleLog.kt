/*
 * Supplies the fixed debug message for the idle animation; the formatter is unused.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.logging.LogFormatter

private object PoolMatchItemViewIdleLog : (LogFormatter) -> String
{
    override fun invoke(formatter: LogFormatter) = "idle animation"
}
