/*
 * Composable entry point that emits GroupAddMembers with no arguments or state.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.addmembers.ui.GroupAddMembers

@Composable
fun GroupAddMembersContent() {
    GroupAddMembers()
}
