/*
 * Closes the action sheet by setting its visibility state to false.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.MutableState

private class DismissActionSheet(private val state: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        state.value = false
    }

}
