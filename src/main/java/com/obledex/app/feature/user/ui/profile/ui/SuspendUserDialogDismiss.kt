/*
 * Hides a dialog by writing false into the shared Compose Boolean state.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.runtime.MutableState

private class SuspendUserDialogDismiss(
    private val dialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { dialog.value = false }
}
