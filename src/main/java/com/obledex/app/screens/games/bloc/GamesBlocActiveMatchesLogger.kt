/*
 * Supplies a fixed log message for when the set of active matches changes.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.logging.LogFormatter

internal val GamesBlocActiveMatchesLogger: LogFormatter.() -> String = { "onActiveMatchesChanged" }
