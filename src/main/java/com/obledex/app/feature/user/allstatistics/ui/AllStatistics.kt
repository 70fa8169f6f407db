/*
 * Renders one row of a user's per-game statistics. Item lays out a clickable row of rank badge,
 * game icon, description and points, and hands the middle and right columns to GameDescription and
 * Points. Text styles come from EloTheme typography and depend on how large the rank or points
 * number is, so long numbers get smaller styles. GameDescription compares the item's lastUpdate
 * against EloClock to choose between a last-played time and a play count.
 */
package com.obledex.app.feature.user.allstatistics.ui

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
import com.obledex.app.feature.user.domain.model.UserStatisticItem
import com.obledex.app.ui.foundation.R
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import com.obledex.app.feature.user.R as UserR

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
        // Ranks below 100 use the larger subtitle1 style, 100 to 999 use button, and 1000 and
        // above use overline. An unknown rank falls back to button.
        val style = if (item.rank == null) {
            typography.button
        } else if (item.rank < 100) {
            typography.subtitle1
        } else if (item.rank < 1000) {
            typography.button
        } else {
            typography.overline
        }
        // An unknown rank shows "?". Otherwise, for example, rank 42 becomes "#" followed by 42
        // formatted through integer_label.
        val text = buildString {
            if (item.rank == null) {
                append("?")
            } else {
                append("#")
                append(stringResource(R.string.integer_label, item.rank))
            }
        }
        // Unknown ranks are dimmed to half the alpha of the surrounding content color.
        val color = if (item.rank != null) {
            LocalContentColor.current
        } else {
            LocalContentColor.current.copy(alpha = 0.5f)
        }
        Text(
            text = text,
            modifier = Modifier.width(60.dp),
            color = color,
            textAlign = TextAlign.Center,
            style = style
        )
        GameIcon(
            item.gamePackage.iconUrl,
            Modifier
                .padding(vertical = 6.dp)
                .size(38.dp)
        )
        // weight(1f) gives the description all the width left over after the fixed 60dp rank
        // column, the 38dp icon and the points text.
        GameDescription(
            item,
            Modifier
                .weight(1f)
                .padding(horizontal = 12.dp)
        )
        Points(
            item.points,
            Modifier.padding(end = 15.dp)
        )
    }
}

@Composable
private fun GameDescription(
    item: UserStatisticItem,
    modifier: Modifier
) {
    // Whole days left until 30 days have passed since the last update
    val daysToInactive = item.lastUpdate?.let {
        (it.milliseconds + 30.days) - EloClock.currentTimeMillis().milliseconds
    }?.inWholeDays ?: 100
    val typography = EloTheme.typography
    // This is null exactly when lastUpdate is null, and the branch below treats that case as
    // having no recent play to report.
    val durationToLastRegistration = item.lastUpdate?.let {
        EloClock.currentTimeMillis() - it
    }?.milliseconds
    Text(
        buildAnnotatedString {
            withStyle(typography.subtitle1.toSpanStyle()) {
                append(item.gamePackage.name)
                append("\n")
            }
            // The caption switches to contentColor when 1 to 3 whole days remain. For example, an
            // update 28 days ago gives 2. A missing lastUpdate yields 100 and stays neutral.
            withStyle(
                typography.caption.toSpanStyle(
                    if (daysToInactive in 1..3) {
                        EloTheme.colors.contentColor
                    } else {
                        EloTheme.colors.neutralDarkColor
                    }
                )
            ) {
                // The zero-plays check comes first, so an unplayed game never shows a time or a
                // count.
                if (item.totalPlayed == 0) {
                    append(stringResource(UserR.string.user_statistic_item_not_yet_played))
                } else if (durationToLastRegistration == null || daysToInactive < 0 || daysToInactive > 30) {
                    // The count is shown if there is no update, if daysToInactive is negative
                    // (more than a full day past 30 days), or if lastUpdate is over 30 days ahead
                    // of the clock. inWholeDays truncates toward zero, so an update 30.5 days ago
                    // gives 0 and still reaches the last-played branch.
                    append(
                        stringResource(
                            UserR.string.user_statistic_item_times_played,
                            item.totalPlayed
                        )
                    )
                } else {
                    // The elapsed time is formatted with the Minutes and Days TimeResolution
                    // values as its bounds.
                    append(
                        stringResource(
                            UserR.string.user_statistic_item_last_played,
                            durationToLastRegistration.format(
                                LocalContext.current,
                                TimeResolution.Minutes,
                                TimeResolution.Days,
                            )
                        )
                    )
                }
            }
        },
        modifier
    )
}

/**
 * The style is picked from the value with null counted as 0, then paired with the text and
 * destructured. A null score shows "-" in body1. For example, 1,500,000 gets body2, and 999,999
 * itself already moves to body2 because the check is strictly less than.
 */
@Composable
private fun Points(
    points: Int?,
    modifier: Modifier = Modifier
) = (points ?: 0).let { value ->
    if (value < 999999) {
        EloTheme.typography.body1
    } else if (value < 9999999) {
        EloTheme.typography.body2
    } else {
        EloTheme.typography.caption
    }
}.let { style ->
    if (points == null) {
        "-"
    } else {
        stringResource(R.string.integer_label, points)
    } to style
}.let { (text, style) ->
    Text(
        text,
        modifier,
        textAlign = TextAlign.End,
        style = style
    )
}
