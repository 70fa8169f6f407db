/*
 * Events for the challenge list being replaced, one progress change with its prior value, or sync
 * finishing.
 */
package com.obledex.app.core.business.challenge

sealed class ChallengeEvent {
    data class ChallengesUpdated(val challenges: Collection<Challenge>) : ChallengeEvent()
    data class ChallengeProgressUpdate(
        val progress: ChallengeProgress,
        val oldProgress: ChallengeProgress?,
    ) : ChallengeEvent()

    object Synchronized : ChallengeEvent()

}
