/*
 * Shows the title of the leave-screen dialog. It uses the actor-joined string when the LeaveScreen
 * event's actorJoinedBatch is true and the default title otherwise.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentEvent

private class LeaveScreenDialogTitle(private val notification: TournamentEvent) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The cast needs a LeaveScreen event; any other event throws ClassCastException during
        // composition.
        DialogTitle(text = stringResource(
            if ((notification as TournamentEvent.LeaveScreen).actorJoinedBatch)
                R.string.tournament_leave_screen_dialog_title_actor_joined
            else
                R.string.tournament_leave_screen_dialog_title
        ))
    }
}
