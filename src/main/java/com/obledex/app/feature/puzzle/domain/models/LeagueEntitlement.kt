/*
 * Holds current, optional previous and maximum daily puzzle leagues, an update time and a count;
 * Moshi reads and writes it through LeagueEntitlementJsonAdapter.
 */
package com.obledex.app.feature.puzzle.domain.models

import com.squareup.moshi.JsonClass

import org.threeten.bp.ZonedDateTime

@JsonClass(generateAdapter = true)
data class LeagueEntitlement(
    val current: DailyPuzzleLeague,
    val previous: DailyPuzzleLeague?,
    val max: DailyPuzzleLeague,
    val updateDate: ZonedDateTime,
    val count: Int,
)
