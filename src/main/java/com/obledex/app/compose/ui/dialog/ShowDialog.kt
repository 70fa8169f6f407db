/*
 * Returns a remembered flag that the caller sets to true to show the dialog; setting it false
 * removes EloDialog, which pops the dialog destination.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.DialogProperties

@Composable
fun showDialog(
    onDismissRequest: ((MutableState<Boolean>) -> Unit)? = null,
    properties: DialogProperties = DialogProperties(),
    isCustom: Boolean = false,
    content: @Composable (MutableState<Boolean>) -> Unit,
): MutableState<Boolean> {
    val show = remember { mutableStateOf(false) }

    if (show.value) {
        // By default, dismissing sets the flag false; a custom handler receives the flag and must
        // clear it itself.
        EloDialog(
            onDismissRequest = { onDismissRequest?.invoke(show) ?: run { show.value = false } },
            properties = properties,
            isCustom = isCustom,
        ) { content.invoke(show) }
    }
    return show
}
