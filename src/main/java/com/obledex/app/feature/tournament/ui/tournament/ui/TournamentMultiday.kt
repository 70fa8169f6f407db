/*
 * Adds two items to a lazy list for a multi-day or single-player tournament: a full-width divider
 * and a centered text block. When the tournament is a Puzzle, the divider takes its label and
 * colors from the game package instead of the theme. The text block first picks one schedule
 * sentence: puzzle run info, a timed daily window, or all-day. That sentence is styled as
 * subtitle2. The block then appends the localized description or, for puzzles that have none, a
 * fallback info line. Fixed item keys keep both items' identity stable across list updates.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.isAllDay

import java.util.Locale

import org.threeten.bp.ZonedDateTime

fun LazyListScope.multiday(now: ZonedDateTime, tournament: Tournament, gamePackage: GamePackage) {
    // The Puzzle check is made once and drives the label, colors and text choice in both items.
    val isPuzzle = tournament is Puzzle

    item(key = "multiday_divider") {
        val label =
            stringResource(if (isPuzzle) R.string.tournament_single_player_divider else R.string.tournament_multiday_divider)
        val background =
            if (isPuzzle) SolidColor(Color(gamePackage.backgroundColor)) else SolidColor(EloTheme.colors.neutralLightColor)
        val color = if (isPuzzle) Color(gamePackage.textColor) else EloTheme.colors.contentColor

        ListDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            text = label,
            background = background,
            textColor = color
        )
    }

    item(key = "multiday_content") {
        val durationInDays = tournament.durationInDays
        // Remembered with durationInDays as the key, so the value is read again only when that
        // number changes.
        val days = remember(durationInDays) { tournament.durationInDays }
        val dailySchedule = tournament.dailySchedule
        // A null count becomes 0. For timed schedules, 0 selects the plain multiday string; for
        // puzzles, it selects the "once" string.
        val starsPerRun = tournament.matchStartsPerRun ?: 0
        val languageCode = Locale.getDefault().language
        // The lookup uses only the device's language code, so region variants of a language share
        // one localization. A null result leaves description null.
        val resolvedLocalization = tournament.localization(languageCode)
        val description = resolvedLocalization?.description
        val context = LocalContext.current

        val prevSchedule = buildAnnotatedString {
            withStyle(EloTheme.typography.subtitle2.toSpanStyle()) {
                val scheduleText = when {
                    isPuzzle -> {
                        // Only counts above 1 use the numbered string. A count of 0 or 1 falls
                        // back to the "once" text.
                        if (starsPerRun > 1) {
                            context.getString(
                                R.string.tournament_single_player_match_starts_per_run_info,
                                starsPerRun
                            )
                        } else {
                            context.getString(R.string.tournament_single_player_match_starts_per_run_info_once)
                        }
                    }
                    // A schedule that is all-day falls through to the all-day text, just as a
                    // missing schedule does.
                    dailySchedule != null && !dailySchedule.isAllDay() -> {
                        if (starsPerRun > 0) {
                            // starsPerRun selects the plural form and is also passed last as a
                            // format argument, after days and the window's start and end millis.
                            context.resources.getQuantityString(
                                R.plurals.tournament_multiday_text_with_match_stars_per_run,
                                starsPerRun,
                                days,
                                dailySchedule.first.epochMillis,
                                dailySchedule.second.epochMillis,
                                starsPerRun
                            )
                        } else {
                            context.getString(
                                R.string.tournament_multiday_text,
                                days,
                                dailySchedule.first.epochMillis,
                                dailySchedule.second.epochMillis
                            )
                        }
                    }
                    else -> {
                        context.getString(
                            R.string.tournament_multiday_allday_text,
                            days
                        )
                    }
                }
                append(scheduleText)
                // The newline is added inside the styled span, so any description starts on its
                // own line in the outer style. It is added even when nothing follows.
                append("\n")
            }

            // This part sits outside withStyle, so it renders in the Text's body2 style. A
            // non-puzzle tournament without a description shows only the schedule line.
            if (description != null) {
                append(description)
            } else if (isPuzzle) {
                append(context.getString(R.string.tournament_single_player_info, days))
            }
        }

        Text(
            text = prevSchedule,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 12.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.body2
        )
    }
}
