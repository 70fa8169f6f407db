/*
 * Draws the body of a quit-match dialog as a padded column with a title, a message and one or two
 * full-width buttons. Two flags pick the texts and the buttons, and showResults wins over
 * isReportError wherever both apply. In results mode only one button appears, and it calls
 * onShowResults. Otherwise a quit button calling onQuitMatch sits above a second button that calls
 * onRestartMatch. Every callback defaults to a no-op.
 */
package com.obledex.app.game.manualcard.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.game.R

@Composable
fun QuitMatchDialog(
    showResults: Boolean = false,
    isReportError: Boolean = false,
    onShowResults: () -> Unit = {},
    onRestartMatch: () -> Unit = {},
    onQuitMatch: () -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 20.dp),
    ) {
        Text(
            text = stringResource(
                when {
                    showResults -> R.string.manual_card_show_results_title
                    else -> R.string.manual_card_quit_match_broken_title
                }
            ),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1
        )
        Text(
            modifier = Modifier.padding(top = 6.dp),
            text = stringResource(
                when {
                    showResults -> R.string.manual_card_show_results_message
                    // isReportError only swaps this subline and the second button's label; the
                    // title ignores it and keeps the broken-match title.
                    isReportError -> R.string.manual_card_quit_match_broken_subline
                    else -> R.string.manual_card_quit_match_broken_message
                }
            ),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.body2
        )
        // Hiding the quit button in results mode means onQuitMatch cannot fire while results are
        // offered.
        if (!showResults) {
            EloButton(
                stringResource(R.string.manual_card_quit_match_label),
                onClick = onQuitMatch,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 15.dp, end = 15.dp)
            )
        }
        // The label choice and the click branch both check showResults first, so they stay paired.
        // For example, showResults=true with isReportError=true shows the results label and calls
        // onShowResults.
        EloButton(
            stringResource(
                when {
                    showResults -> R.string.manual_card_show_results_button
                    isReportError -> R.string.unsafe_game_request_favorite_play_on
                    else -> R.string.manual_card_restart_match_label
                }
            ),
            onClick = {
                if (showResults) {
                    onShowResults()
                } else {
                    onRestartMatch()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 15.dp, end = 15.dp)
        )
    }
}
