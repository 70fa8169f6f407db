/*
 * Ends a match in its context in response to a session event.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.session.api.Event

internal class QuitMatchAction(private val event: Event) : suspend (DefaultMatchContext) -> Unit {
  override suspend fun invoke(context: DefaultMatchContext) {

    // Only a MoveProcessedData payload triggers a final move update, and any other event data goes
    // straight to quitting.
    when (val data = event.data) {
      is RemoteMatchApi.MoveProcessedData -> {
        context.onMoveProcessed(processedMatch = data.match, processedMoves = data.moves)
      }
    }

    // Runs after any carried moves are applied, so the quit follows the last processed state.
    context.onMatchQuit()
  }
}
