/*
 * Publishes game cards as a StateFlow and shows a game, looked up by match context or by match id,
 * optionally at front.
 */
package com.obledex.app.core.business.game

import kotlinx.coroutines.flow.StateFlow

interface GameCardManager {
    val gameCards: StateFlow<List<Any>>

    suspend fun showGame(
        matchContext: MatchContext,
        showAtFront: Boolean = false
    ): Boolean

    suspend fun showGame(
        matchId: String,
        showAtFront: Boolean = false
    ): Boolean
}
