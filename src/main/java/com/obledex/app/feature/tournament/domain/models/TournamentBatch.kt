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
