/*
 * Mutes the group until the time given by the event's muting choice, passing the group's id and
 * type to the group manager.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.core.business.group.Group

internal data class MuteGroupAction(private val event: GroupChatEvent.MuteGroup, private val bloc: GroupChatBloc, private val group: Group) {

    suspend fun run() {
        val muteUntil = event.muting.toDate()
        bloc.application.groupManager.muteGroup(group.groupId, group.type, muteUntil)
    }

}
