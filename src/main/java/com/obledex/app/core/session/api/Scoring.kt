/*
 * Holds the scores for one user in one context; scores, statistic and a UTC creation time all have
 * defaults.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class Scoring(
    val userId: String,
    val context: String,
    val scores: Map<ScoringType, Int> = emptyMap(),
    val statistic: ScoringStatistic = ScoringStatistic(),
    val timestamp: ZonedDateTime = ZonedDateTime.now(ZoneOffset.UTC),
) {
    /**
     * A context such as "abs:42" marks a game, and absGameId then gives "42".
     */
    val isAbsGameContext get() = context.startsWith("abs:")
    val absGameId get() = context.removePrefix("abs:")
}
