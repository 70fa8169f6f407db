/*
 * Shows the group's name row in the settings list, 18 dp below the previous item, and on tap opens
 * the update screen for renaming.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.UpdateGroupArgs
import com.obledex.app.core.components.screen.ScreenName

@Composable
private fun LazyItemScope.GroupNameItem(state: GroupSettingsViewModel.State.Loaded, navigator: EloNavigation) {
    GroupSettingsName(
        state,
        Modifier.padding(top = 18.dp),
        onClick = {
            navigator.navigate(ScreenName.UpdateGroup, UpdateGroupArgs.ChangeName(state.group.key, state.group.name ?: ""))
        },
    )
}
