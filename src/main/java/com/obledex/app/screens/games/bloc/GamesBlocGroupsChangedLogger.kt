/*
 * Supplies a fixed log message for when the user's groups change.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.logging.LogFormatter

internal val GamesBlocGroupsChangedLogger: LogFormatter.() -> String = { "onGroupsChanged" }
