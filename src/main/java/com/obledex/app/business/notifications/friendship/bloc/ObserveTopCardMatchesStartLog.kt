/*
 * Fixed log message for the start of observation; the formatter is ignored.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.logging.LogFormatter

internal val ObserveTopCardMatchesStartLog: (LogFormatter) -> String = { "observing top card matches" }
