/*
 * Shows a user's per-game-package statistics as cards with the package stripe on top and a
 * three-column row below for rank, points and games played. Item lays out one card and calls
 * renderValue for each column, which builds a two-line styled string: the value, then a dimmed
 * label. Every column gets the item's points so that all three switch text size together. A corner
 * badge marks a game of the week or, failing that, a bookmarked entry.
 */
package com.obledex.app.feature.user.ui.statistics.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameOfTheWeekBadge
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.domain.model.UserStatisticItem
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
fun UserStatistics() {
    // Wraps the prebuilt statistics content in EloTheme so that the EloTheme colors and typography
    // read below resolve inside it.
    EloTheme(content = ComposableSingletons.userStatisticsContent)
}

@Composable
internal fun Item(
    item: UserStatisticItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // The outer Box holds both the card and the optional badge, so the badge can be aligned
    // against the card's corner and overlap it.
    Box(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp, vertical = 6.dp)
    ) {
        // The click handler sits on the surface, so taps on the badge area outside the card are
        // not caught by it.
        EloSurface(
            Modifier.clickable(onClick = onClick),
            RoundedCornerShape(18.dp),
            EloTheme.colors.baseColor,
            elevation = 5.dp
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                GamePackageStripe(
                    item.gamePackage,
                    Modifier
                        .fillMaxWidth()
                        .height(62.dp)
                )
                // Each Text takes weight 1f, so the three statistics split the row width equally.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A rank of 3 shows as "#" followed by 3 formatted through integer_label. A
                    // null rank shows "-" with no prefix.
                    Text(
                        renderValue(
                            item.rank,
                            R.string.user_statistic_item_ranking,
                            valuePrefix = "#",
                            points = item.points
                        ),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center
                    )
                    // Elo-ranked packages label the value as Elo points. Every other ranking type
                    // uses the generic points label.
                    Text(
                        renderValue(
                            item.points,
                            if (item.gamePackage.ranking == RankingType.Elo) FoundationR.string.ranking_elo_points else FoundationR.string.ranking_points,
                            points = item.points
                        ),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center
                    )
                    Text(
                        renderValue(
                            item.totalPlayed,
                            R.string.user_statistic_item_total,
                            points = item.points
                        ),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // Game of the week takes precedence, and a bookmark badge appears only when the item is
        // not game of the week. The offset of 4dp right and 4dp up pushes the badge past the card
        // corner into the Box padding.
        if (item.isGameOfTheWeek) {
            GameOfTheWeekBadge(
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-4).dp)
            )
        } else if (item.isBookmarked) {
            BookmarkBadge(
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 4.dp, y = (-4).dp)
            )
        }
    }
}

/**
 * The label is a string resource id, and the value is an optional integer.
 */
@Composable
private fun renderValue(
    value: Int?,
    label: Int,
    valuePrefix: String? = null,
    points: Int? = null
) = buildAnnotatedString {
    // Large point totals use the smaller button style so the value fits
    withStyle(
        (
                if ((points
                        ?: 0) > 999999
                ) EloTheme.typography.button
                else EloTheme.typography.subtitle1
                ).toSpanStyle()
    ) {
        // Null means no value, so a dash keeps the two-line layout in place.
        if (value == null) {
            append("-")
        } else {
            valuePrefix?.let { append(it) }
            append(stringResource(FoundationR.string.integer_label, value))
        }
        // The newline stays inside the value style, so the label always starts on a second line
        // even when the value is a dash.
        append("\n")
    }
    // The label uses caption type in the current content color at 70% alpha, so it reads as
    // secondary to the value.
    withStyle(
        (EloTheme.typography.caption).toSpanStyle(
            LocalContentColor.current.copy(
                alpha = 0.7f
            )
        )
    ) {
        append(stringResource(label))
    }
}
