/*
 * Draws a puzzle's daily runs as a grid of rounded star tiles, at most seven per row.
 * PuzzleProgress works out how many blank leading cells a long run needs so that rows line up with
 * calendar weeks. For each real day it looks up the earned DailyPuzzleStar from the puzzle and
 * progress, then passes it to Star with whether that day is reachable yet and whether it is the
 * current one. Star turns those inputs into a background brush, an optional border and a centered
 * icon or image.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.math.MathUtils

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleStarColors
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.ui.assets.R

import org.threeten.bp.temporal.ChronoField

import kotlin.math.ceil

/**
 * Day indexes are zero-based from the puzzle's first run, and currentRunIndex is compared against
 * them directly, so any day after it is drawn as locked.
 */
@Composable
internal fun PuzzleProgress(
    puzzle: Puzzle,
    progress: com.obledex.app.feature.puzzle.domain.models.PuzzleProgress,
    currentRunIndex: Int,
    modifier: Modifier = Modifier,
    starSize: Dp = 26.dp,
    defaultColor: Color = Color.White,
    notPlayedBackgroundColor: Color = Color.Unspecified
) {
    // Longer runs are shifted so that each row starts on the first day of the week
    val startDay = if (puzzle.runCount <= 7) 0 else -(puzzle.localStartDate.get(ChronoField.DAY_OF_WEEK) - 1)
    // ISO DAY_OF_WEEK runs from Monday 1 to Sunday 7, so startDay is between -6 and 0. For
    // example, 30 runs starting on a Wednesday give startDay -2 and 32 cells, the first two of
    // them blank.
    val runCount = if (puzzle.runCount <= 7) puzzle.runCount else puzzle.runCount - startDay

    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        // 32 cells give ceil(32 / 7.0) = 5 rows, with the last row holding only the remainder.
        repeat(ceil(runCount / 7.0).toInt()) { row ->
            val startIndex = row * 7;

            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Only the last row can be short. With 32 cells, row 4 starts at 28 and clamps to
                // 4 days, whose dayIndex values are 26 to 29.
                val daysInRowCount = MathUtils.clamp(runCount - startIndex, 0, 7)

                repeat(daysInRowCount) { index ->
                    val dayIndex = index + startIndex + startDay

                    when {
                        // A negative index is one of the padding cells before the start date, so
                        // it takes up a star's space but draws nothing.
                        dayIndex < 0 -> Spacer(Modifier.size(starSize))
                        else -> {
                            // The lookup is recomputed only when the day or the progress object
                            // changes.
                            val star = remember(dayIndex, progress) {
                                DailyPuzzleStar.valueOf(
                                    dayIndex,
                                    puzzle,
                                    progress
                                )
                            }
                            // Future days are disabled, and only the current day gets the outline.
                            val enabled = dayIndex <= currentRunIndex
                            val withBorder = dayIndex == currentRunIndex
                            Star(
                                star = star,
                                enabled = enabled,
                                withBorder = withBorder,
                                defaultColor = defaultColor,
                                modifier = Modifier.size(starSize),
                                notPlayedBackgroundColor = notPlayedBackgroundColor
                            )
                        }
                    }

                }
            }
        }
    }
}

@Composable
private fun Star(
    star: DailyPuzzleStar?,
    enabled: Boolean,
    withBorder: Boolean,
    defaultColor: Color,
    modifier: Modifier = Modifier,
    notPlayedBackgroundColor: Color = Color.Unspecified
) {
    // A day with no star result gets the not-played colour, but only when it is already reachable
    // and that colour was set. Otherwise it falls back to the same faint tint as a day that earned
    // DailyPuzzleStar.None.
    val backgroundBrush = when {
        star == null -> {
            if (enabled && notPlayedBackgroundColor != Color.Unspecified)
                SolidColor(notPlayedBackgroundColor)
            else
                SolidColor(defaultColor.copy(alpha = .2f))
        }
        star == DailyPuzzleStar.None -> SolidColor(defaultColor.copy(alpha = .2f))
        else -> DailyPuzzleStarColors.gradient(star)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundBrush, StarShape)
            .let {
                // The border reuses StarShape, so the outline follows the background's rounded
                // corners.
                when {
                    withBorder -> it.border(
                        width = 2.dp,
                        color = defaultColor,
                        shape = StarShape
                    )
                    else -> it
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // The branch order matters. A locked day shows the faint help icon whatever its star
        // value, and only then do a missing result and None get their own icons. Earned stars use
        // tier-based inset: Gold gets 1.5dp, Silver 2.5dp and any other tier 4dp.
        when {
            !enabled -> Icon(
                painterResource(id = R.drawable.icon_help),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp),
                tint = defaultColor.copy(alpha = .2f)
            )

            star == null -> Icon(
                painterResource(id = R.drawable.icon_help),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp),
                tint = defaultColor,
            )

            star == DailyPuzzleStar.None -> Icon(
                painterResource(id = R.drawable.icon_star_filled),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(4.dp),
                tint = defaultColor.copy(alpha = .5f)
            )

            else -> EloImage(
                TournamentUris.star(star),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        if (star == DailyPuzzleStar.Gold) 1.5.dp
                        else if (star == DailyPuzzleStar.Silver) 2.5.dp else 4.dp
                    )
            )
        }
    }
}

/**
 * One shape is shared by the background and the border, so changing it changes both.
 */
private val StarShape = RoundedCornerShape(6.dp)
