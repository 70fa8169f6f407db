/*
 * Forwards each emitted match input to the bloc as a MatchUpdated event.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.model.MatchInput
import kotlinx.coroutines.flow.FlowCollector

class MatchInputCollector(private val bloc: GameCardBloc) : FlowCollector<MatchInput> {

  override suspend fun emit(value: MatchInput) {
    bloc.add(GameCardEvent.MatchUpdated(value))
  }
}
