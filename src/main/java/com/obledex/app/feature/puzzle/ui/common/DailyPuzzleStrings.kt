/*
 * Maps a league to its localized display name from the events feature's string resources. Because
 * it is @Composable, it can only be called during composition.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague

@Composable
fun leagueName(league: DailyPuzzleLeague): String {
    // The when has no else branch, so adding a DailyPuzzleLeague value requires a branch here.
    val leagueName = when (league) {
        DailyPuzzleLeague.Silver -> R.string.silver_league_name
        DailyPuzzleLeague.Gold -> R.string.gold_league_name
        DailyPuzzleLeague.Ruby -> R.string.ruby_league_name
    }
    return stringResource(leagueName)
}
