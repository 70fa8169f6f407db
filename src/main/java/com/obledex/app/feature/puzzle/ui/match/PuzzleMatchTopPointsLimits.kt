/*
 * Renders a puzzle's score thresholds as one horizontal row of star-and-caption chips.
 * TopPointsLimits walks the puzzle's levels in order and pairs each level with the star at the
 * same index. It passes each pair, along with the puzzle's shared points unit, to TopPointsLimit.
 * That chip draws the star icon followed by a one-line caption made of the formatted number and a
 * pluralized unit word.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleStar
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.obledex.app.ui.foundation.R

@Composable
fun TopPointsLimits(
    puzzle: Puzzle,
    modifier: Modifier = Modifier
) {
    // The max intrinsic width, combined with weight(1f) on each chip, gives every chip the width
    // of the widest one. For example, three chips whose widest needs 60dp make a row of about
    // 180dp plus two 6dp gaps.
    Row(
        modifier = modifier.width(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty levels list draws an empty row. Stars beyond the number of levels are ignored.
        puzzle.levels.forEachIndexed { index, points ->
            TopPointsLimit(
                // Levels without a matching star fall back to the blue one
                star = puzzle.stars.getOrNull(index) ?: DailyPuzzleStar.Blue,
                limit = points,
                unit = puzzle.pointsUnit,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun TopPointsLimit(
    star: DailyPuzzleStar,
    limit: Int,
    unit: PointsUnit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        DailyPuzzleStar(
            modifier = Modifier.size(15.dp),
            star = star
        )
        // The when covers each of the four units shown and yields the unit word. The limit chooses
        // the plural form, so 1 and 5 can get different words.
        val unitLabel = when (unit) {
            PointsUnit.Points -> quantityStringResource(
                com.obledex.app.feature.events.R.plurals.daily_puzzle_actor_progress_points,
                limit
            )

            PointsUnit.Attempts -> quantityStringResource(
                com.obledex.app.feature.events.R.plurals.daily_puzzle_actor_progress_attempts,
                limit
            )

            PointsUnit.Turns -> quantityStringResource(
                com.obledex.app.feature.events.R.plurals.daily_puzzle_actor_progress_turns,
                limit
            )

            PointsUnit.Seconds -> quantityStringResource(
                com.obledex.app.feature.events.R.plurals.daily_puzzle_actor_progress_seconds,
                limit
            )
        }
        // The number comes from integer_label, separate from the unit word. A caption too long for
        // its equal share is cut with an ellipsis on one line.
        Text(
            modifier = Modifier.padding(start = 4.dp),
            text = "${stringResource(R.string.integer_label, limit)} $unitLabel",
            style = EloTheme.typography.caption,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
