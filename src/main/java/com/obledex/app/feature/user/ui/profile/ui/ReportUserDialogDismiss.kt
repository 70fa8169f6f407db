/*
 * Hides a dialog by setting the shared Compose Boolean state to false.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.runtime.MutableState

private class ReportUserDialogDismiss(
    private val dialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { dialog.value = false }
}
