/*
 * Composable wrapper that renders GroupProfile, supplying it with no arguments.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.profile.ui.GroupProfile

@Composable
fun GroupProfileContent() {
    GroupProfile()
}
