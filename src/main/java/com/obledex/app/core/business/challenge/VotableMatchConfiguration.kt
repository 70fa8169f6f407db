/*
 * Challenge configuration with an ordered list of game package ids; firstPlace picks the leading
 * id from an optional vote aggregation.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VotableMatchConfiguration(
    override val challengeConfigurationId: String,
    override val type: ChallengeType,
    val gamePackageIds: List<String>
) : ChallengeConfiguration {
    fun firstPlace(aggregation: VotableMatchGlobalProgressAggregation?): String? {
        return if(aggregation == null) {
            gamePackageIds.firstOrNull()
        } else {
            // An id with no entry in votes counts as 0, and ties keep the earliest id: for ids
            // [a,b,c] and votes {b=2} the result is b, and with no votes it is a. An empty list
            // gives null.
            gamePackageIds.maxByOrNull {
                aggregation.votes[it] ?: 0
            }
        }
    }
}
