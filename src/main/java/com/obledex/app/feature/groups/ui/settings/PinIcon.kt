/*
 * Draws the pin indicator for a settings row, taking both drawable and tint from the group's
 * pinned flag. A pinned group shows icon_pin in the primary color; an unpinned one shows
 * icon_pin_off in the neutral color.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.State.Loaded

internal class PinIcon(private val state: Loaded) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A null contentDescription marks the icon as decorative, so accessibility services do not
        // announce it; its size is fixed at 24dp.
        Icon(
            painter = painterResource(
                if (!state.group.isPinned) {
                    com.obledex.app.ui.assets.R.drawable.icon_pin_off
                } else {
                    com.obledex.app.ui.assets.R.drawable.icon_pin
                }
            ),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (!state.group.isPinned) {
                EloTheme.colors.neutralColor
            } else {
                EloTheme.colors.primaryColor
            }
        )
    }
}
