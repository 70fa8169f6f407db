/*
 * Returns false when tournamentBatch is null, else the result of hasJoined.
 */
package com.obledex.app.feature.tournament.ui.tournament.viewmodel

internal suspend fun TournamentState.Started.hasActorJoined(actorUserId: String): Boolean {
    return tournamentBatch?.hasJoined(actorUserId) == true
}
