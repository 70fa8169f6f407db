/*
 * A suspend action that passes its stored match to the context's onMatchUpdated, the same call
 * OnMatchUpdatedAction makes.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.Match

internal class OnMatchesUpdatedItemAction(private val match: Match) : suspend (DefaultMatchContext) -> Unit {
  override suspend fun invoke(context: DefaultMatchContext) {
    context.onMatchUpdated(updatedMatch = match)
  }
}
