/*
 * Records one change to a user's scores in a context: per-type deltas, a wlt value and a UTC time,
 * all of them defaulted.
 */
package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class ScoringProgress(
    val userId: String = "",
    val context: String = "",
    val trigger: String = "",
    val deltaScores: Map<ScoringType, Int> = emptyMap(),
    val wlt: Int = 0,
    val timestamp: ZonedDateTime = ZonedDateTime.now(ZoneOffset.UTC),
)
