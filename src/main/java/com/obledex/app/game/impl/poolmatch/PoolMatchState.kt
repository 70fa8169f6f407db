/*
 * Immutable snapshot of pool-match polling: when it last ran, whether it is running, and the
 * playable matches.
 */
package com.obledex.app.game.impl.poolmatch

import com.obledex.app.core.business.game.PlayablePoolMatch

data class PoolMatchState(
    val lastPollTime: Long = 0,
    val isPolling: Boolean = false,
    val poolMatches: List<PlayablePoolMatch> = emptyList()
)
