/*
 * Closing this dialog clears its flag and then sends a show results event, so dismissing it still
 * leads on to the results.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.MutableState
import com.obledex.app.game.manualcard.viewmodel.ManualCardAction

private class ResultsDialogDismiss(private val dialog: MutableState<Boolean>, private val onEvent: (ManualCardAction) -> Unit) : () -> Unit {
    override fun invoke() {
        dialog.value = false
        onEvent(ManualCardAction.ShowResults)
    }
}
