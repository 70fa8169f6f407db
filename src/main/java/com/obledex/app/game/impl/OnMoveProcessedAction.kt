/*
 * A suspend action that applies a processed move result to a DefaultMatchContext through
 * onMoveProcessed.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match

internal class OnMoveProcessedAction(private val updatedMatch: Match?, private val data: RemoteMatchApi.MoveProcessedData) :
  suspend (DefaultMatchContext) -> Unit {
  override suspend fun invoke(context: DefaultMatchContext) {
    // Prefers the separately supplied updatedMatch and falls back to the match inside the move
    // data when it is null, while the moves always come from the data.
    context.onMoveProcessed(processedMatch = updatedMatch ?: data.match, processedMoves = data.moves)
  }
}
