/*
 * Turns a group's invitation link on or off through the group manager, then re-reads the group and
 * queues a state event that carries it. The current loaded state decides whether any manager call
 * is needed.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.getGroup

internal suspend fun GroupSettingsViewModel.updateInvitationLink(
    group: Group,
    event: GroupSettingsViewModel.Event,
    loaded: GroupSettingsViewModel.State.Loaded,
) {
    // Failures from the cast or from the manager calls are swallowed here, so the refresh below
    // still runs.
    runCatching {
        val enabled = (event as GroupSettingsViewModel.Event.UpdateInvitationLink).enabled
        if (enabled) {
            // When the link is already in the requested state, this returns from the whole
            // function, so no refresh or event is queued.
            if (loaded.group.joinToken != null) return@updateInvitationLink
            groupManager.resetGroupJoinToken(group.groupId, group.type)
        } else {
            if (loaded.group.joinToken == null) return@updateInvitationLink
            groupManager.deleteGroupJoinToken(group.groupId, group.type)
        }
    }
    val updatedGroup = groupManager.getGroup(group.key) ?: return@updateInvitationLink
    val updateEvent = mapUpdateStateEvent(updateLoadedState(groupUpdateState(updatedGroup)))
    requireNotNull(updateEvent) { "no update state event defined" }
    add(updateEvent)
}
