/*
 * Supplies the fixed debug message logged when the model is cleared; the formatter is unused.
 */
package com.obledex.app.screens.games.view.items

import com.obledex.app.core.logging.LogFormatter

private object PoolMatchItemViewModelClearedLog : (LogFormatter) -> String
{
    override fun invoke(formatter: LogFormatter) = "onModelCleared"
}
