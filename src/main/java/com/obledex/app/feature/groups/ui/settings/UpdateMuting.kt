/*
 * Mutes a group until the event's chosen time, then re-reads the group and queues a state event
 * that carries it. The refresh applies only while the state is loaded.
 */
package com.obledex.app.feature.groups.ui.settings

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.getGroup

internal suspend fun GroupSettingsViewModel.updateMuting(
    group: Group,
    event: GroupSettingsViewModel.Event,
    loaded: GroupSettingsViewModel.State.Loaded,
) {
    // A failed cast or mute call is swallowed, and the refreshed group is still posted.
    runCatching {
        val mutedTo = (event as GroupSettingsViewModel.Event.UpdateMuting).muting.toDate()
        groupManager.muteGroup(loaded.group.groupId, loaded.group.type, mutedTo)
    }
    val updatedGroup = groupManager.getGroup(group.key) ?: return@updateMuting
    val updateEvent = mapUpdateStateEvent(updateLoadedStateMuting(mutingGroupUpdate(updatedGroup)))
    requireNotNull(updateEvent) { "no update state event defined" }
    add(updateEvent)
}
