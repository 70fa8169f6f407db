/*
 * Shows DailyPuzzleLeagueBadge in the IDE preview with the Gold league and a Promotion change
 * whose next league is also Gold.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague

@Preview
@Composable
private fun DailyPuzzleLeagueBadgePreview() {
    DailyPuzzleLeagueBadge(
        league = DailyPuzzleLeague.Gold,
        change = DailyPuzzleLeague.Change.Promotion(
            next = DailyPuzzleLeague.Gold,
        ),
    )
}
