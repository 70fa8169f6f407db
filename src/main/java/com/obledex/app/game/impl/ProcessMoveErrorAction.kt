/*
 * A suspend action that reports a stored throwable to the match context's onError handler.
 */
package com.obledex.app.game.impl

internal class ProcessMoveErrorAction(private val exception: Throwable) : suspend (DefaultMatchContext) -> Unit {
  override suspend fun invoke(context: DefaultMatchContext) {
    context.onError(error = exception)
  }
}
