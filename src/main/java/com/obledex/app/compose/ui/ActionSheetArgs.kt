package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Internal args holder for the ActionSheet
internal data class ActionSheetArgs(
    val content: @Composable ColumnScope.() -> Unit,
    val debugInfo: String?,
    val properties: ActionSheetProperties,
    val onDismissed: () -> Unit = {},
) {
    // Prints only the debugInfo, leaving out the content lambda, properties and callback.
    override fun toString() = "ActionSheetArgs(debugInfo=$debugInfo)"
}
