/*
 * Composable entry that only calls GroupSettings, passing no parameters or state.
 */
package com.obledex.app.feature.groups

import androidx.compose.runtime.Composable

import com.obledex.app.feature.groups.ui.settings.GroupSettings

@Composable
fun GroupSettingsContent() {
    GroupSettings()
}
