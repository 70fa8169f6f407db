/*
 * Abstracts the two remote pool-match operations: listing matches that fit the given selectors,
 * and joining one match at a round, optionally charging a ticket.
 */
package com.obledex.app.game.impl.poolmatch

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PoolMatch

interface PoolMatchRepository {
    suspend fun listPoolMatches(selectors: Collection<RemoteMatchApi.PoolMatchSelector>): List<PoolMatch>

    suspend fun joinPoolMatch(matchId: String, round: Int, chargeTicket: Boolean): Match
}
