/*
 * Callable that hides a dialog by clearing its flag, ignoring its argument.
 */
package com.obledex.app.game.gamecard.view.offer

import androidx.compose.runtime.MutableState

private class InvitationLinkInfoDismiss(
    private val showDialog: MutableState<Boolean>
) :
    (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        showDialog.value = false
    }
}
