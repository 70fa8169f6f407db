/*
 * Composable wrapper that renders UpdateGroup, passing no parameters or state.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.update.ui.UpdateGroup

@Composable
fun UpdateGroupContent() {
    UpdateGroup()
}
