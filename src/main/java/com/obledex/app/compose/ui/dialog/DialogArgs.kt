/*
 * Bundles what a dialog needs: composable content, window properties, an optional tag and a
 * dismissal callback.
 */
package com.obledex.app.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

import com.obledex.app.core.utils.NanoIdUtils

data class DialogArgs(
    val content: @Composable () -> Unit,
    val properties: DialogProperties,
    val isCustom: Boolean = false,
    val tag: String? = null,
    val onDismissed: () -> Unit = { }
) {
    // Declared in the body, so each instance, copies included, gets its own id, while equals and
    // hashCode ignore it.
    val id = NanoIdUtils.randomNanoId(size = 10)
    // Prints only the id, keeping the content lambda out of logs.
    override fun toString(): String = "DialogArgs($id)"
}
