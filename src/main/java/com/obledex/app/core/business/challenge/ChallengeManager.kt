/*
 * Declares the contract for challenge operations. Callers can observe an event Flow and a
 * StateFlow of the current game of the week. They also get suspend calls to refresh, list
 * challenges and progresses, join a challenge and apply progress-update actions.
 */
package com.obledex.app.core.business.challenge

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface ChallengeManager {
    val events: Flow<ChallengeEvent>
    val gameOfTheWeek: StateFlow<GameOfTheWeek?>

    suspend fun refresh()

    /**
     * With no arguments, ids is null and fresh is false.
     */
    suspend fun listChallenges(
        ids: List<String>? = null,
        fresh: Boolean = false,
    ): List<Challenge>
    
    suspend fun listHistoryChallenges(): List<Challenge>

    suspend fun listProgresses(
        userIds: Collection<String>,
        challengeIds: Collection<String>?,
    ): List<ChallengeProgress>

    suspend fun listActorProgresses(challengeId: String? = null): List<ChallengeProgress>

    suspend fun joinChallenge(challengeId: String): ChallengeProgress

    suspend fun updateChallengeProgress(
        challengeId: String,
        action: ChallengeProgressUpdateAction,
    ): ChallengeProgress?
}
