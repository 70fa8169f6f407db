/*
 * Casts the context before observing player connections; any other context type throws
 * ClassCastException.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext

internal suspend fun GameCardBloc.observePlayerConnectionFor(matchContext: MatchContext) {
  observePlayerConnection(matchContext as AbstractMatchContext)
}
