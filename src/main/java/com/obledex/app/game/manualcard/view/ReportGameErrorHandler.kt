/*
 * Takes an error description, closes the dialog whose flag it holds, then forwards the text
 * unchanged as a game error report event.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.MutableState
import com.obledex.app.game.manualcard.viewmodel.ManualCardAction

private class ReportGameErrorHandler(private val dialog: MutableState<Boolean>, private val onEvent: (ManualCardAction) -> Unit) : (String) -> Unit {
    override fun invoke(description: String) {
        dialog.value = false
        onEvent(ManualCardAction.ReportGameError(description))
    }
}
