/*
 * Contract for fetching pool matches filtered by selectors and joining one by match id, round and
 * optional jewel price.
 */
package com.obledex.app.feature.poolmatches.data

import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PoolMatch

interface PoolMatchDataSource {
    suspend fun listPoolMatches(selectors: Collection<RemoteMatchApi.PoolMatchSelector>): List<PoolMatch>
    suspend fun joinPoolMatch(matchId: String, round: Int, jewelPrice: Int?): Match
}
