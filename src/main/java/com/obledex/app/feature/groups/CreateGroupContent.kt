/*
 * Composable wrapper that renders CreateGroup directly, forwarding no arguments or state.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.create.ui.CreateGroup

@Composable
fun CreateGroupContent() {
    CreateGroup()
}
