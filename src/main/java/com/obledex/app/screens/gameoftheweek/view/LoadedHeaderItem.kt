/*
 * Renders the header item above the voting list, with a fixed headline and a subline that names
 * the weekday on which voting starts. The top padding depends only on whether last week's rankings
 * were supplied: when they are absent the headline gets 30dp of space above it, and otherwise
 * none.
 */
package com.obledex.app.screens.gameoftheweek.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Headline
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekRankings
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekVoting

import java.text.SimpleDateFormat
import java.util.Locale

internal class LoadedHeaderItem(
    private val lastWeekRankings: GameOfTheWeekRankings?,
    private val voting: GameOfTheWeekVoting,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The default locale is read on each composition, so the remember key below changes if the
        // locale does.
        val locale = Locale.getDefault()
        // Keyed on the locale and the start date, so the weekday name is formatted again only when
        // either changes; "EEEE" gives the full weekday name of voting.startDate.
        val day = remember(locale, voting.startDate) {
            SimpleDateFormat("EEEE", locale).format(voting.startDate)
        }

        // The weekday name fills the format argument of the subline string; for example, a start
        // date on a Monday under an English locale yields "Monday".
        Headline(
            headline = stringResource(R.string.game_of_the_week_voting_headline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = topPadding, end = 0.dp, bottom = 0.dp),
            subline = stringResource(
                R.string.game_of_the_week_voting_subline,
                day,
            )
        )
    }

    /**
     * The getter is evaluated on each read but depends only on lastWeekRankings, which is fixed at
     * construction, so a given instance always returns the same value: 30dp for null and 0dp
     * otherwise.
     */
    @Suppress("MagicNumber")
    private val topPadding: Dp
        get() = if (lastWeekRankings == null) {
            30.dp
        } else {
            0.dp
        }

}
