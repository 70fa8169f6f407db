package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.LeagueEntitlement

/**
 * A missing or unparseable current or max league becomes Silver; previous stays null instead.
 */
fun RemoteLeagueEntitlement.asLeagueEntitlement() = LeagueEntitlement(
    DailyPuzzleLeague.parse(current) ?: DailyPuzzleLeague.Silver,
    previous?.let { DailyPuzzleLeague.parse(it) },
    DailyPuzzleLeague.parse(max) ?: DailyPuzzleLeague.Silver,
    updateDate,
    count
)
