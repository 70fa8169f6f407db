/*
 * Shows the group settings header and, when it is clicked, opens the picture options; the chosen
 * option is sent to the onEvent handler as a ChangeGroupPicture event.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.imageupload.showPictureOptions

@Composable
private fun LazyItemScope.GroupPictureItem(
    state: GroupSettingsViewModel.State.Loaded,
    onEvent: (GroupSettingsViewModel.Event) -> Unit
) {
    // A delete option is offered only when the group already has an image URL.
    val hasPicture = state.group.imageURL != null

    val showOptions = showPictureOptions(
        withDelete = hasPicture,
        onClick = { option ->
            onEvent(GroupSettingsViewModel.Event.ChangeGroupPicture(option))
        }
    )

    // Clicking the header sets the value of the holder returned by showPictureOptions to true.
    GroupSettingsHeader(
        state,
        onClick = { showOptions.value = true }
    )
}
