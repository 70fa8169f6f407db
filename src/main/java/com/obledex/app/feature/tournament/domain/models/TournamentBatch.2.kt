package com.obledex.app.feature.tournament.domain.models

/** Convenience accessors for a [TournamentBatch.participants] list. */

val TournamentBatch.participantUserIds: List<String>
    get() = participants.map { it.userId }

/**
 * If userIds repeat, the first entry in list order wins.
 */
fun TournamentBatch.participant(userId: String): TournamentParticipant? =
    participants.firstOrNull { it.userId == userId }

/** Resolves the opponent of [userId] within the same match, or null if the participant or its match is unknown. */
fun TournamentBatch.opponent(userId: String): TournamentParticipant? {
    val me = participant(userId) ?: return null
    val matchId = me.matchId ?: return null
    // Returns the first other entry sharing matchId, or null when no one else has it.
    return participants.firstOrNull { it.matchId == matchId && it.userId != userId }
}
