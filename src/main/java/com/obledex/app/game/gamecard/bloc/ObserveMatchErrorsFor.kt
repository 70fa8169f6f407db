/*
 * Delegates straight to observeMatchErrors for the given match context.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchContext

internal suspend fun GameCardBloc.observeMatchErrorsFor(matchContext: MatchContext) {
  observeMatchErrors(matchContext)
}
