package com.obledex.app.challenge.implementation

import com.obledex.app.core.business.challenge.Challenge
import com.obledex.app.core.business.challenge.ChallengeProgress
import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import kotlinx.coroutines.flow.Flow

interface ChallengeRepository {

    /** Stream of challenge progress updates. */
    val progressUpdates: Flow<ChallengeProgress>

    /**
     * A call with no arguments resolves to this overload, passing null for [active].
     */
    suspend fun challenges(active: Boolean? = null): List<Challenge>

    suspend fun challenges(ids: Collection<String>): List<Challenge>

    /**
     * Takes selectors rather than a single user id, so progresses for several users can be fetched
     * in one call.
     */
    suspend fun challengeProgresses(
        selectors: Collection<RemoteChallengeApi.ChallengeProgressSelector>,
    ): List<ChallengeProgress>

    /** Joins the challenge with [challengeId] and returns the resulting progress. */
    suspend fun joinChallenge(challengeId: String): ChallengeProgress

    /** Applies [action] to the progress of [challengeId] and returns the updated progress. */
    suspend fun updateChallengeProgress(
        challengeId: String,
        action: ChallengeProgressUpdateAction,
    ): ChallengeProgress
}

/** Progresses belonging to a single [userId], a convenience over the selector API. */
suspend fun ChallengeRepository.challengeProgresses(userId: String): List<ChallengeProgress> =
    challengeProgresses(listOf(RemoteChallengeApi.ChallengeProgressSelector(userId)))
