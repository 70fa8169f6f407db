/*
 * A challenge with its id, start, optional end and preview dates, configuration and optional
 * aggregated progress, serialised through a generated Moshi adapter.
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonClass

import java.util.Date

import org.threeten.bp.Instant

@JsonClass(generateAdapter = true)
data class Challenge(
    val challengeId: String,
    val startDate: Date,
    val endDate: Date?,
    val previewDate: Date? = null,
    val configuration: ChallengeConfiguration,
    val progress: GlobalProgressAggregation? = null,
) {
    /**
     * Prints the configuration, the id in brackets and ISO-8601 instants, so an open-ended
     * challenge with id c1 prints <config>[c1]{start=<instant>} with no end part.
     */
    override fun toString() = buildString {
        append(configuration)
        append("[")
        append(challengeId)
        append("]{start=")
        append(Instant.ofEpochMilli(startDate.time).toString())
        endDate?.let {
            append(",end=")
            append(Instant.ofEpochMilli(it.time).toString())
        }
        append("}")
    }

}
