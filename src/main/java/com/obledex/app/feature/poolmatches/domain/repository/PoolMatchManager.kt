/*
 * Exposes the current list of playable pool matches as a StateFlow, which always holds a latest
 * snapshot.
 */
package com.obledex.app.feature.poolmatches.domain.repository

import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import kotlinx.coroutines.flow.StateFlow

interface PoolMatchManager {
    val poolMatches: StateFlow<List<PlayablePoolMatch>>
}
