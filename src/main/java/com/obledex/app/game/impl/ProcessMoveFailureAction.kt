/*
 * Runs within a coroutine scope and routes a move failure into the context of the failed match as
 * a ProcessMoveErrorAction.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.key

import kotlinx.coroutines.CoroutineScope

internal class ProcessMoveFailureAction(
  private val manager: DefaultMatchManager,
  private val match: Match,
  private val exception: Throwable
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The context is chosen by the match's key, so the error reaches only that match's context.
    manager.invokeInMatchContext(key = match.key, ProcessMoveErrorAction(exception = exception))
  }
}
