package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Moshi codegen fills absent JSON fields from these defaults. closingInterval truncates, so 1999
 * ms gives 1 s.
 */
@JsonClass(generateAdapter = true)
data class TournamentBatch(
    val batchId: String,
    val tournamentId: String,
    val index: Int = 0,
    val size: Int = 10,
    val participants: List<TournamentParticipant> = emptyList(),
    val closingIntervalMS: Int = 10000,
    val closed: Boolean = false,
    val creationDate: Date = Date(),
    val updateDate: Date = Date(),
) {
    // Closing interval in seconds
    val closingInterval: Int
        get() = closingIntervalMS / 1000

    /**
     * False for an empty participant list. The userId must match exactly.
     */
    fun hasJoined(userId: String): Boolean {
        return participants.any { it.userId == userId }
    }

}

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
