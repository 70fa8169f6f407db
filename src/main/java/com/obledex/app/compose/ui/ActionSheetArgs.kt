package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Internal args holder for the ActionSheet
private data class ActionSheetArgs(
    val content: @Composable ColumnScope.() -> Unit,
    val tag: String?,
    val properties: ActionSheetProperties,
    val onDismissed: () -> Unit = {},
) {
    // Prints only the tag, leaving out the content lambda, properties and callback.
    override fun toString() = "ActionSheetArgs(tag=$tag)"
}
