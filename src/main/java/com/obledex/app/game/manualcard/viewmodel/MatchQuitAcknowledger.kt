/*
 * Acknowledges the match result on the given context, always passing true.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.business.game.MatchContext

private class MatchQuitAcknowledger(
	private val matchContext: MatchContext
)
{
	suspend fun run()
	{
      matchContext.acknowledgeResult( true )
	}
}
