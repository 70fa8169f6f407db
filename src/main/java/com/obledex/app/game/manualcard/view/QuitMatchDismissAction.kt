/*
 * Runs when a match is dismissed: it hides the action sheet, sends a card dismissal event, then
 * raises the match dismissed flag, in that order.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.MutableState
import com.obledex.app.game.manualcard.viewmodel.ManualCardAction

private class QuitMatchDismissAction(
    private val actionSheet: MutableState<Boolean>, private val onEvent: (ManualCardAction) -> Unit,
    private val showMatchDismissed: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        actionSheet.value = false
        onEvent(ManualCardAction.DismissCard)
        showMatchDismissed.value = true
    }
}
