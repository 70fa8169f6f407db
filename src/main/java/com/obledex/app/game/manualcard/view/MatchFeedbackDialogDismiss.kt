/*
 * Closes the match feedback dialog by clearing its shared visibility flag, without sending any
 * event.
 */
package com.obledex.app.game.manualcard.view

import androidx.compose.runtime.MutableState

private class MatchFeedbackDialogDismiss(private val dialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        dialog.value = false
    }
}
