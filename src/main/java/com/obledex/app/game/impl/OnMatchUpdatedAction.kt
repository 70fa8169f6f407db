/*
 * Wraps a match in a suspend action that hands it to a DefaultMatchContext's onMatchUpdated
 * handler.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.Match

internal class OnMatchUpdatedAction(private val match: Match) : suspend (DefaultMatchContext) -> Unit {
  override suspend fun invoke(context: DefaultMatchContext) {
    context.onMatchUpdated(updatedMatch = match)
  }
}
