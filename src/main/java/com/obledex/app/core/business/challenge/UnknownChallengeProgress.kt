/*
 * Immutable ChallengeProgress record in which every field except type has a default, so the
 * generated adapter can build it from JSON that omits those keys.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class UnknownChallengeProgress(
    override val userId: String = "",
    override val challengeId: String = "",
    override val type: ChallengeType,
    override val updateDate: Date? = null,
    override val resultAcknowledged: Boolean? = null,
) : ChallengeProgress {
    /**
     * Returns a changed copy and leaves this instance untouched.
     */
    override fun withResultAcknowledged(resultAcknowledged: Boolean): ChallengeProgress = copy(resultAcknowledged = resultAcknowledged)
}
