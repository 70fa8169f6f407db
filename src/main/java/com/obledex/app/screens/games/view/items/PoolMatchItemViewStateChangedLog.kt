/*
 * Builds the debug message for a state change from the state's string form; the formatter is
 * unused.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.screens.games.model.PoolMatchItem

private class PoolMatchItemViewStateChangedLog(private val state: PoolMatchItem.State) : (LogFormatter) -> String
{
    override fun invoke(formatter: LogFormatter) = "onStateChanged: state=$state"
}
