/*
 * Decides where a lazy list needs a date divider between dated items and renders that divider. The
 * divider text shows the year only when the date falls outside the current year.
 */
package com.obledex.app.feature.tournament.ui.common

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.feature.tournament.R

import org.threeten.bp.ZonedDateTime

/**
 * Returns whether a divider item was added.
 */
fun LazyListScope.dateDividerIfNeeded(
    zonedDateTime: ZonedDateTime,
    last: ZonedDateTime?,
    now: ZonedDateTime,
    modifier: Modifier = Modifier,
): Boolean = if (isDateDividerNeeded(
        last = last,
        zonedDateTime = zonedDateTime,
        now = now,
    )
) {
    item {
        DateDivider(
            zonedDateTime = zonedDateTime,
            now = now,
            modifier = modifier,
        )
    }
    true
} else {
    false
}

/**
 * A divider is needed when the date differs from the previous one and either there is no previous
 * date, the month changed within the current year, or the year differs from the previous date's.
 * For example, March and then April of the current year gives true, while two months of the same
 * earlier year give false.
 */
fun isDateDividerNeeded(
    last: ZonedDateTime?,
    zonedDateTime: ZonedDateTime,
    now: ZonedDateTime,
) = zonedDateTime != last && (last == null || zonedDateTime.run {
    // This compares with now, while isLastYearDifferent compares with the previous item.
    val isYearDifferent = year != now.year
    val isMonthDifferent = month != last.month
    val isLastYearDifferent = year != last.year
    (!isYearDifferent && isMonthDifferent) || isLastYearDifferent
})

@Composable
fun DateDivider(
    zonedDateTime: ZonedDateTime,
    now: ZonedDateTime,
    modifier: Modifier,
) {
    // The format without a year is used for dates in the current year.
    val dateText = if (zonedDateTime.year == now.year) R.string.finished_tournaments_date_divider else {
        R.string.finished_tournaments_date_divider_year
    }
    ListDivider(
        modifier = modifier,
        text = stringResource(
            dateText,
            zonedDateTime.toEpochSecond() * 1000, // Convert to milliseconds
        )
    )
}
