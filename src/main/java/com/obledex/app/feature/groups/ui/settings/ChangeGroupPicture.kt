/*
 * Runs the view model's picture-change use case on the loaded group with the chosen option, then
 * adds a state update event that stores the result and clears the in-progress flag.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.statereducer.StateEvent

internal suspend fun GroupSettingsViewModel.changeGroupPicture(
    currentState: GroupSettingsViewModel.State.Loaded,
    event: GroupSettingsViewModel.Event,
) {
    // The event is cast without a check, so any event other than ChangeGroupPicture throws a
    // ClassCastException here.
    val updatedGroup =
        this.changeGroupPicture.invoke(
            currentState.group,
            (event as GroupSettingsViewModel.Event.ChangeGroupPicture).option,
        )

    // Only a loaded state is updated; other states yield no new state.
    val updateEvent =
        mapUpdateStateEvent { state ->
            (state as? GroupSettingsViewModel.State.Loaded)?.let { loaded ->
                if (updatedGroup != null) {
                    loaded.copy(
                        group = updatedGroup,
                        isChangingPicture = false,
                        event =
                            StateEvent.Triggered(
                                GroupSettingsViewModel.Event.PictureChanged,
                            ),
                    )
                } else {
                    // A null result keeps the old group and triggers no PictureChanged event.
                    loaded.copy(isChangingPicture = false)
                }
            }
        }
    // Throws IllegalArgumentException when mapUpdateStateEvent yields null.
    requireNotNull(updateEvent) { "no update state event defined" }
    add(updateEvent)
}
