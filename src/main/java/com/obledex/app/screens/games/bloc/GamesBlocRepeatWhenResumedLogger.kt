/*
 * Supplies a fixed log message marking the repeat-when-resumed step.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.logging.LogFormatter

internal val GamesBlocRepeatWhenResumedLogger: LogFormatter.() -> String = { "repeatWhenResumed" }
