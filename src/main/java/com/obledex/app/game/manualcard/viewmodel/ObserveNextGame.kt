/*
 * Collects the match context's next-match flow, skips null values and posts each MatchInput to the
 * view model as a NextMatchChanged action.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull

private class ObserveNextGame(
  private val matchContext: MatchContext,
  private val viewModel: ManualCardViewModel
) {
  suspend fun run() {

    // collect suspends until nextMatch completes or the caller is cancelled, so run returns only
    // then.
    matchContext.nextMatch.filterNotNull().collect( object : FlowCollector< MatchInput > {
      override suspend fun emit(matchInput: MatchInput) {

        viewModel.add(
            ManualCardAction.NextMatchChanged(
                matchInput
            )
        )
      }
    }

    )
  }
}
