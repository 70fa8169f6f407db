/*
 * Abandons a match whose state is Error, then opens that error's puzzle. When a match context is
 * known, the view model kills that match; without one, the match is quit and its result
 * acknowledged by the key from the view model's arguments.
 */
package com.obledex.app.feature.puzzle.ui.match

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import kotlinx.coroutines.CoroutineScope

internal class QuitBrokenMatchAction(
  private val state: PuzzleMatchViewModel.State,
  private val model: PuzzleMatchViewModel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(coroutineScope: CoroutineScope) {
    // Throws ClassCastException unless the state is Error.
    val errorState = state as PuzzleMatchViewModel.State.Error

    val matchContext: AbstractMatchContext? = errorState.matchContext
    if (matchContext != null) {
      model.killMatch(matchContext)
      model.gotoPuzzle(errorState.puzzle)
    } else {
      // Best effort: failures while quitting the broken match are ignored
      runCatching {
        model.matchManager.quitMatch(model.args.matchKey, RemoteMatchApi.QuitReason.BrokenMatch)
        model.matchManager.acknowledgeResult(model.args.matchKey)
      }
      model.gotoPuzzle(errorState.puzzle)
    }
  }
}
