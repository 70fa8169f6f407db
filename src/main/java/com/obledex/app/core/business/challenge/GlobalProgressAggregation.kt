/*
 * Shared fields of a challenge's progress summed over its players.
 */
package com.obledex.app.core.business.challenge

import java.util.Date

sealed interface GlobalProgressAggregation {
    val challengeId: String
    val type: ChallengeType
    val creationDate: Date
    val updateDate: Date
    val version: Int
    val playerCount: Int
}
