/*
 * Renders one clickable row of a user's per-game statistics: a rank label, the game icon, a
 * two-line description and a points figure. Item lays out the row, hands the whole item to
 * GameDescription and only the points to Points. Rank and points each pick a smaller text style as
 * their number grows. GameDescription compares the item's last update with EloClock's current time
 * at composition. AllStatistics only applies EloTheme around empty content.
 */
package com.obledex.app.feature.user.allstatistics.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.format
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticItem
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun AllStatistics() = EloTheme {
}

@Composable
internal fun Item(
    item: UserStatisticItem,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val typography = EloTheme.typography
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Longer ranks get smaller styles so they fit the fixed 60dp column: rank 42 uses
        // subtitle1, 250 uses button and 1500 uses overline. A null rank also uses button.
        val rankTextStyle = when (item.rank) {
            null -> typography.button
            else -> {
                if (item.rank < 100) {
                    typography.subtitle1
                } else {
                    if (item.rank < 1000) {
                        typography.button
                    } else {
                        typography.overline
                    }
                }
            }
        }
        Text(
            text = buildString {
                if (item.rank == null) {
                    append("?")
                } else {
                    append("#")
                    append(stringResource(com.obledex.app.ui.foundation.R.string.integer_label, item.rank))
                }
            },
            modifier = Modifier.width(60.dp),
            color = when {
                item.rank != null -> LocalContentColor.current
                else -> LocalContentColor.current.copy(alpha = .5f)
            },
            textAlign = TextAlign.Center,
            style = rankTextStyle,
        )
        GameIcon(
            iconUrl = item.gamePackage.iconUrl,
            modifier = Modifier
                .padding(vertical = 6.dp)
                .size(38.dp)
        )
        // weight(1f) gives the description whatever width is left after the 60dp rank, the 38dp
        // icon and the points text.
        GameDescription(
            model = item,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)
        )
        Points(
            points = item.points,
            modifier = Modifier.padding(end = 15.dp)
        )
    }
}

@Composable
private fun GameDescription(
    model: UserStatisticItem,
    modifier: Modifier
) {
    // Whole days left in a 30-day window that starts at the last update. For example, an update 28
    // days ago gives 2, and one 40 days ago gives -10. inWholeDays truncates toward zero. With no
    // last update the value falls back to 100, which lies outside every range tested below.
    val blockedDays = model.lastUpdate?.let { lastUpdate ->
        (lastUpdate.milliseconds + 30.days - EloClock.currentTimeMillis().milliseconds).inWholeDays
    } ?: 100L
    val typography = EloTheme.typography
    // Time elapsed since the last update, or null when there is none; it feeds the "last played"
    // text.
    val lastPlayedDiff = model.lastUpdate?.let { lastUpdate ->
        (EloClock.currentTimeMillis() - lastUpdate).milliseconds
    }
    Text(
        text = buildAnnotatedString {
            withStyle(typography.subtitle1.toSpanStyle()) {
                append(model.gamePackage.name)
                append("\n")
            }
            // The caption uses the content color only when 1 to 3 whole days remain. A value of 0
            // or anything outside that range gets the neutral dark color.
            val style = if (blockedDays > 0 && blockedDays <= 3) {
                typography
                    .caption
                    .toSpanStyle(EloTheme.colors.contentColor)
            } else {
                typography
                    .caption
                    .toSpanStyle(EloTheme.colors.neutralDarkColor)
            }
            withStyle(style) {
                // Branch order matters. A zero play count wins even when a timestamp exists. Next,
                // the play count is shown when there is no timestamp or the window value falls
                // outside 0..30. Otherwise the elapsed time is formatted, rounded and with
                // significant units, between minutes and days.
                when {
                    model.totalPlayed == 0 -> {
                        append(stringResource(R.string.user_statistic_item_not_yet_played))
                    }
                    lastPlayedDiff == null ||
                            blockedDays < 0 ||
                            blockedDays > 30 -> {
                        append(
                            stringResource(R.string.user_statistic_item_times_played, model.totalPlayed)
                        )
                    }
                    else -> {
                        val formattedLastPlayedDiff = lastPlayedDiff
                            .format(
                                LocalContext.current,
                                unitBranchBelow = TimeResolution.Minutes,
                                unitBranchAbove = TimeResolution.Days,
                                rounding = true,
                                significant = true,
                            )
                        append(
                            stringResource(R.string.user_statistic_item_last_played, formattedLastPlayedDiff)
                        )
                    }
                }
            }
        },
        modifier = modifier,
    )
}

@Composable
private fun Points(points: Int?, modifier: Modifier = Modifier) {
    // value only drives the style choice, so null points are styled as 0 while the text shows "-".
    val value = points ?: 0
    Text(
        text = if (points != null) {
            stringResource(com.obledex.app.ui.foundation.R.string.integer_label, points)
        } else {
            "-"
        },
        modifier = modifier,
        textAlign = TextAlign.End,
        style = when {
            // 500000 uses body1, and 999999 up to 9999998 use body2. 9999999 or more uses caption.
            value < 999999 -> EloTheme.typography.body1
            value < 9999999 -> EloTheme.typography.body2
            else -> EloTheme.typography.caption
        }
    )
}
