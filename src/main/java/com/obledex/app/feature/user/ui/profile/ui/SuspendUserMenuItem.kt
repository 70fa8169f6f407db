/*
 * Sets the shared suspendUser flag to true, then calls the dismiss callback, taking no arguments
 * itself.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.runtime.MutableState

private class SuspendUserMenuItem(
    private val suspendUser: MutableState<Boolean>,
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        suspendUser.value = true
        onDismissRequest()
    }
}
