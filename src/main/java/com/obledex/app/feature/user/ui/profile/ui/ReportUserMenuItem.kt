/*
 * Sets the shared reportUser flag to true, then calls the dismiss callback, taking no arguments
 * itself.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.runtime.MutableState

private class ReportUserMenuItem(
    private val reportUser: MutableState<Boolean>,
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        reportUser.value = true
        onDismissRequest()
    }
}
