/*
 * Holds a league entitlement as read from JSON with league names as strings; the extension below
 * turns it into a LeagueEntitlement.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.squareup.moshi.JsonClass
import org.threeten.bp.ZonedDateTime
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.LeagueEntitlement

@JsonClass(generateAdapter = true)
data class RemoteLeagueEntitlement(
        val current: String,
        val previous: String?,
        val max: String,
        val updateDate: ZonedDateTime,
        val count: Int,
)

/**
 * An unparseable current or max falls back to Silver, while an unparseable or absent previous
 * stays null.
 */
fun RemoteLeagueEntitlement.asLeagueEntitlement() = LeagueEntitlement(
    DailyPuzzleLeague.parse(current) ?: DailyPuzzleLeague.Silver,
    previous?.let { DailyPuzzleLeague.parse(it) },
    DailyPuzzleLeague.parse(max) ?: DailyPuzzleLeague.Silver,
    updateDate,
    count
)
