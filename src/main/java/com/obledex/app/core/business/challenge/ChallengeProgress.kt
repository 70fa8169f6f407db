/*
 * Describes one user's progress in one challenge; updating the acknowledged flag returns a
 * ChallengeProgress.
 */
package com.obledex.app.core.business.challenge

import java.util.Date

interface ChallengeProgress {
    val challengeId: String
    val userId: String
    val type: ChallengeType?

    val resultAcknowledged: Boolean?
    val updateDate: Date?

    fun withResultAcknowledged(resultAcknowledged: Boolean): ChallengeProgress
}
