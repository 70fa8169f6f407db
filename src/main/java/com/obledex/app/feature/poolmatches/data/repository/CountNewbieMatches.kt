/*
 * Emits how many active matches are reward matches, recounted each time the active match list
 * emits.
 */
package com.obledex.app.feature.poolmatches.data.repository

import com.obledex.app.core.business.game.MatchManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class CountNewbieMatches(
  private val matchManager: MatchManager
) {
  operator fun invoke(): Flow<Int> {
    return matchManager
      .activeMatches
      .map { matches -> matches.count { it.rewardMatch } }
      .distinctUntilChanged()
  }
}
