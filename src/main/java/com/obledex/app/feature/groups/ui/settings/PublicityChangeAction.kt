/*
 * Handler for the publicity switch that stores the new value in the shared UI state before sending
 * Event.UpdatePublicity with it.
 */
package com.obledex.app.feature.groups.ui.settings

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.groups.ui.settings.GroupSettingsViewModel.Event

internal class PublicityChangeAction(
    private val publicity: MutableState<Boolean>,
    private val onEvent: (Event) -> Unit
) : ((Boolean) -> Unit) {
    override fun invoke(isPublic: Boolean) {
        this.publicity.value = isPublic
        onEvent(Event.UpdatePublicity(isPublic))
    }
}
