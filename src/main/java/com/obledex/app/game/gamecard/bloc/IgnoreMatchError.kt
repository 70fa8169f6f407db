/*
 * Swallows a match input flow's error: nothing is logged, rethrown or emitted.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.MatchInput
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<in MatchInput>.ignoreMatchError(cause: Throwable) {
  // ignore error
}
