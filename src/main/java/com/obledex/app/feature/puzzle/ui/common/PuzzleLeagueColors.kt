/*
 * Maps a daily puzzle league to a background and text color pair. Silver, Gold and Ruby have fixed
 * pairs, and the onboarding pair serves as the fallback for everything else.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague

object PuzzleLeagueColors {

    @Immutable
    data class Colors(val background: Color, val textColor: Color)

    private val onboarding = Colors(
        background = Color(0xFF39B6F0),
        textColor = Color.White
    )

    private val leagueMap = mapOf(
        DailyPuzzleLeague.Silver to Colors(
            background = Color(0xFF8E8E93),
            textColor = Color.White
        ),
        DailyPuzzleLeague.Gold to Colors(
            background = Color(0xFFFFD511),
            textColor = Color(0xFF582C00)
        ),
        DailyPuzzleLeague.Ruby to Colors(
            background = Color(0xFFE228A1),
            textColor = Color.White
        )
    )

    /**
     * Null (the default) and any league without an entry in leagueMap both resolve to onboarding,
     * so callers always get a pair; colors() and colors(null) return the same instance.
     */
    fun colors(league: DailyPuzzleLeague? = null): Colors {
        if (league == null) return onboarding
        return leagueMap[league] ?: onboarding
    }
}
