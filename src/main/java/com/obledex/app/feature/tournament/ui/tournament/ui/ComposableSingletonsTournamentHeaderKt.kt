/*
 * Shows the single-player info dialog, and dismissing it sets the given flag to false.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal object ComposableSingletonsTournamentHeaderKt {
    /**
     * The callback is remembered per state object, so recomposition reuses it unless a different
     * state arrives.
     */
    @JvmField
    var lambda68784697: @Composable (((MutableState<Boolean>) -> Unit)) =
        { showSinglePlayerInfoDialog: MutableState<Boolean> ->
            SinglePlayerChatInfoDialog(remember(showSinglePlayerInfoDialog) {
                {
                    showSinglePlayerInfoDialog.value = false
                }
            })
        }
}
