package com.obledex.app.core.business.game

import kotlinx.coroutines.flow.StateFlow

/**
 * Manages the pool matches that are available for multiplayer join.
 */
interface PoolMatchManager {
    /**
     * Latest list of available pool matches.
     */
    val poolMatches: StateFlow<List<PlayablePoolMatch>>
}
