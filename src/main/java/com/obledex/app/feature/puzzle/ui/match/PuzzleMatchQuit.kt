/*
 * Shows the dialog for leaving a puzzle match, offering a paid retry or a surrender. Retry sends
 * RetryPuzzle to the view model and then closes the dialog itself. Surrender only sends Surrender
 * and leaves closing to the caller. Meanwhile, isSurrendering is handed to BusyIndicator, which
 * wraps both buttons.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.price

/**
 * runIndex and matchStartCount only feed the retry price lookup; onDismissRequest goes to the
 * dialog and is also called after a retry.
 */
@Composable
internal fun QuitPuzzleMatchDialog(
    puzzle: Puzzle,
    runIndex: Int,
    matchStartCount: Int,
    isSurrendering: Boolean,
    onEvent: (PuzzleMatchViewModel.Event) -> Unit,
    onDismissRequest: () -> Unit
) {
    EloDialog(onDismissRequest) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.quit_puzzle_match_title),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1
            )

            BusyIndicator(busy = isSurrendering, modifier = Modifier.padding(top = 24.dp)) {
                // The retry price is looked up for the start after matchStartCount, so with two
                // starts so far price(runIndex, 3) is asked; if price returns null, ButtonWithCost
                // gets a null cost instead of a Cost.Price.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Retrying costs the price of the next match start
                    ButtonWithCost(
                        modifier = Modifier.fillMaxWidth(),
                        cost = puzzle.price(runIndex, matchStartCount + 1)?.let(Cost::Price),
                        onClick = remember(onEvent, onDismissRequest) {
                            {
                                // The event goes out before the dismiss call, so the view model
                                // receives RetryPuzzle even though the dialog is removed right
                                // after.
                                onEvent(PuzzleMatchViewModel.Event.RetryPuzzle)
                                onDismissRequest()
                            }
                        },
                        text = { Text(stringResource(R.string.quit_puzzle_match_retry)) })


                    EloTextButton(
                        onClick = remember(onEvent) {
                            {
                                // There is no onDismissRequest here, so the dialog stays open
                                // after a surrender until the caller removes it, with
                                // isSurrendering passed to BusyIndicator in the meantime.
                                onEvent(PuzzleMatchViewModel.Event.Surrender)
                            }
                        },
                        text = stringResource(R.string.quit_puzzle_match_surrender),
                        color = EloTheme.colors.warningColor2,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                }

            }
        }

    }
}
