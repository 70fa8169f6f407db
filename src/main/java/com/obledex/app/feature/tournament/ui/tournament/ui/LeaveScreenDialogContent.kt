/*
 * Draws the buttons of the leave-screen dialog and picks the layout from the actorJoinedBatch flag
 * of the LeaveScreen event. When the flag is set, one full-width OK button is shown. Otherwise a
 * column stacks a pause button over a secondary text button. The buttons that leave call onCleared
 * first and then send TournamentEvent.GoBack through onEvent.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent
import com.obledex.app.ui.foundation.R as FoundationR

private class LeaveScreenDialogContent(
    private val notification: TournamentEvent,
    private val onCleared: () -> Unit,
    private val onEvent: (TournamentEvent) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The cast needs a LeaveScreen event; any other event throws ClassCastException during
        // composition.
        if ((notification as TournamentEvent.LeaveScreen).actorJoinedBatch) {
            // onCleared runs before GoBack is sent, so the dialog is dismissed before the
            // navigation event goes out.
            EloButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp),
                text = stringResource(FoundationR.string.button_label_ok),
                onClick = {
                    onCleared()
                    onEvent(TournamentEvent.GoBack)
                }
            )
        } else {
            // Both buttons share the 30.dp side padding set here instead of each setting its own.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                EloButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(R.string.tournament_leave_screen_pause_tournament),
                    onClick = {
                        onCleared()
                        onEvent(TournamentEvent.GoBack)
                    }
                )
                // This button takes onCleared directly, so it only dismisses the dialog and sends
                // no event.
                EloTextButton(
                    modifier = Modifier.padding(top = 6.dp),
                    text = stringResource(R.string.tournament_leave_screen_go_back),
                    color = EloTheme.colors.secondaryColor,
                    onClick = onCleared
                )
            }
        }
    }
}
