/*
 * Holds a user's progress on a challenge, plus a vote and a congratulated flag, as a
 * Moshi-serializable value implementing ChallengeProgress.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class VotableMatchProgress(
    override val userId: String,
    override val challengeId: String,
    override val type: ChallengeType,
    override val updateDate: Date?,
    override val resultAcknowledged: Boolean?,
    val vote: String?,
    val congratulated: Boolean
): ChallengeProgress{
    /**
     * Returns a new copy and leaves the receiver unchanged.
     */
    override fun withResultAcknowledged(resultAcknowledged: Boolean): ChallengeProgress = copy(resultAcknowledged = resultAcknowledged)
}
