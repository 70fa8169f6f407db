/*
 * Renders a results-screen options list: a headline followed by one or two tappable rows, each an
 * icon beside a label. MoreView picks which rows appear and which event each sends, while the
 * private MoreEntry only lays out one row and passes taps to the callback it receives. Taps are
 * reported upward through onEvent as ResultsViewModel events, and isIntroduction switches the list
 * between its two variants.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.game.R
import com.obledex.app.game.gamecardv2.viewmodel.ResultsViewModel
import com.obledex.app.ui.assets.R as UiAssetsR

/**
 * With isIntroduction false it shows two rows, sending OneLastRound and EndSeries; with true it
 * shows one quit-match row that sends CloseMatch.
 */
@Composable
fun MoreView(
    isIntroduction: Boolean = false,
    onEvent: (ResultsViewModel.Event) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 15.dp,
                top = 30.dp,
                end = 15.dp,
                bottom = 15.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.game_card_results_more_headline),
            modifier = Modifier.padding(bottom = 6.dp),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.body2,
        )

        // The one-last-round row appears only outside the introduction, and its top padding spaces
        // it from the headline.
        if (!isIntroduction) {
            MoreEntry(
                icon = UiAssetsR.drawable.icon_play,
                label = R.string.game_card_results_more_one_last_round,
                onClick = { onEvent(ResultsViewModel.Event.OneLastRound) },
                modifier = Modifier.padding(top = 24.dp)
            )
        }

        // Label and event are chosen from the same flag, so the text shown always matches the
        // event sent.
        MoreEntry(
            icon = UiAssetsR.drawable.icon_close,
            label = if (isIntroduction) {
                R.string.game_card_results_more_quit_match
            } else {
                R.string.game_card_results_more_end_series
            },
            onClick = {
                onEvent(
                    if (isIntroduction) {
                        ResultsViewModel.Event.CloseMatch
                    } else {
                        ResultsViewModel.Event.EndSeries
                    }
                )
            },
            modifier = Modifier.padding(top = 24.dp)
        )
    }
}

@Composable
private fun MoreEntry(
    icon: Int,
    label: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first and clickable is chained after it, so padding passed in
    // lies outside the tappable area.
    Row(
        modifier = modifier.clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, leaving the label beside it as the row's only
        // readable text.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = EloTheme.colors.contentColor
        )
        Text(
            text = stringResource(label),
            modifier = Modifier.padding(start = 30.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2,
        )
    }
}
