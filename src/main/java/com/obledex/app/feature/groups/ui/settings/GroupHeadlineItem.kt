/*
 * Draws a full-width list divider, padded 20 dp above and below, that carries the settings
 * headline for a loaded group.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.ListDivider
import com.obledex.app.feature.groups.R

@Composable
private fun LazyItemScope.GroupHeadlineItem(state: GroupSettingsViewModel.State.Loaded) {
    ListDivider(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        text = stringResource(R.string.group_settings_headline, state.group.name ?: ""),
    )
}
