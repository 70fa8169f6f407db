/*
 * Holds the two fixed pieces of the single-player info dialog, its message body and its title, and
 * each is a composable built once and reused.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.dialog.DialogMessage
import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.feature.events.R

internal object ComposableSingletonsTournamentSinglePlayerChatInfoDialogKt {
    /**
     * stringResource resolves on each composition, so the text follows the current locale.
     */
    @JvmField
    var lambda1496768811: @Composable (() -> Unit) = {
        DialogMessage(
            stringResource(id = R.string.tournament_single_player_info_dialog_message)
        )
    }

    @JvmField
    var lambda1841684556: @Composable (() -> Unit) = {
        DialogTitle(
            stringResource(id = R.string.tournament_single_player_info_dialog_title)
        )
    }
}
