@file:JvmName("LoadTournamentParticipantUsersUseCaseKt")

package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.utils.limit
import com.obledex.app.feature.tournament.domain.models.Tournament

/**
 * Participant IDs capped at 50, plus the actor when they have joined and are not already included.
 */
internal fun Tournament.participantUserIds(actorUserId: String): List<String> {
    val batchIds = participantUserIds.limit(50)
    // With 80 participants and the actor joined outside the first 50, the result holds 51 ids.
    val includeActor = hasJoined(actorUserId) && actorUserId !in batchIds
    return if (includeActor) batchIds + actorUserId else batchIds
}
