/*
 * Holds the global tally for a votable match: votes maps each key to its count, next to player and
 * congratulation totals and the GlobalProgressAggregation fields, with a Moshi-generated adapter.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class VotableMatchGlobalProgressAggregation(
    override val challengeId: String,
    override val version: Int,
    override val type: ChallengeType,
    override val updateDate: Date,
    override val creationDate: Date,
    override val playerCount: Int,
    val votes: Map<String, Int>,
    val congratulations: Int,
) : GlobalProgressAggregation
