/*
 * Renders the body of a quit-match dialog as an Android view hosting Compose content, in one of
 * three modes chosen by two constructor flags. When showResults is true it takes priority over
 * isReportError for the title, message and buttons. Button taps call the callback properties,
 * which the host assigns. Because these are plain properties rather than Compose state, the host
 * should set them before showing the view.
 */
package com.obledex.app.game.manualcard.view

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.game.R
import org.koin.core.component.KoinComponent

/**
 * Both flags are read-only values, so the mode is fixed once the view is built; with both false
 * you get the plain quit-or-restart variant.
 */
class QuitMatchDialogView(
    context: Context,
    private val showResults: Boolean = false,
    private val isReportError: Boolean = false,
) : AbstractComposeView(context), KoinComponent {

    /**
     * Each callback defaults to an empty lambda, so any button left unassigned does nothing when
     * tapped; the lambdas are looked up at click time, so reassigning later still takes effect.
     */
    var onShowResults: () -> Unit = {}
    var onRestartMatch: () -> Unit = {}
    var onQuitMatch: () -> Unit = {}

    @Composable
    override fun Content() {
        EloTheme {

            val typography = EloTheme.typography
            val colors = EloTheme.colors

            // Min intrinsic width sizes the column to what its children need at least, so the
            // fillMaxWidth buttons stretch only to that width.
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Min)
                    .padding(horizontal = 15.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only showResults changes the title; isReportError has no effect here.
                Text(
                    text = stringResource(
                        if (showResults) R.string.manual_card_show_results_title
                        else R.string.manual_card_quit_match_broken_title
                    ),
                    color = colors.contentColor,
                    style = typography.subtitle1
                )
                Text(
                    text = stringResource(
                        if (showResults) R.string.manual_card_show_results_message
                        else if (isReportError) R.string.manual_card_quit_match_broken_subline
                        else R.string.manual_card_quit_match_broken_message
                    ),
                    modifier = Modifier.padding(top = 6.dp),
                    color = colors.neutralDarkColor,
                    style = typography.body2
                )
                // Results mode shows a single button, so the quit action is only offered when
                // showResults is false.
                if (!showResults) {
                    EloButton(
                        text = stringResource(R.string.manual_card_quit_match_label),
                        onClick = { onQuitMatch() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 15.dp, end = 15.dp, top = 15.dp),
                    )
                }
                // In error mode only the label changes: with showResults false and isReportError
                // true, tapping still calls onRestartMatch.
                EloButton(
                    text = stringResource(
                        if (showResults) R.string.manual_card_show_results_button
                        else if (isReportError) R.string.unsafe_game_request_favorite_play_on
                        else R.string.manual_card_restart_match_label
                    ),
                    onClick = {
                        if (showResults) onShowResults()
                        else onRestartMatch()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 15.dp, end = 15.dp, top = 15.dp),
                )
            }
        }
    }
}
