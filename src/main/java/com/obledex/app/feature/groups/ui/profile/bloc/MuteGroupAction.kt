/*
 * Mutes the currently loaded group until the date derived from the event's muting choice, passing
 * the group's id and type to the group manager.
 */
package com.obledex.app.feature.groups.ui.profile.bloc

import kotlinx.coroutines.CoroutineScope

internal class MuteGroupAction(
    private val event: GroupProfileEvent.MuteGroup,
    private val bloc: GroupProfileBloc,
    private val currentState: GroupProfileState.Loaded
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val date = event.muting.toDate()
        bloc.application.groupManager.muteGroup(currentState.group.groupId, currentState.group.type, date)
    }
}
