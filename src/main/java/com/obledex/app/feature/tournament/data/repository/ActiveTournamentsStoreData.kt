/*
 * Pairs remote tournaments with a timestamp that defaults to EloClock's current milliseconds at
 * construction.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament

internal data class ActiveTournamentsStoreData(
    val tournaments: Collection<RemoteTournament>,
    val timestamp: Long = EloClock.currentTimeMillis()
)
