/*
 * Sends a match-source id, suspending while the channel is full.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun ProducerScope<String>.sendMatchId(matchId: String) {
    send(matchId)
}
